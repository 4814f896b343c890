/*
 * Renders the rows of a message table from the list that the service response holds under
 * MESSAGESLISTMODULE.LIST. doStartTag finds the ResponseContainer through the page request and
 * builds every row in one buffer. It prints the buffer only after the loop, so a failure while
 * building writes nothing from this tag. Each entry is itself a list read by position: id, text,
 * state code, start date and optional end date.
 */
package it.eng.console.tag;

import it.eng.console.audit.bo.ProcessInstanceBO;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.tracing.TracerSingleton;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class MessagesListTag extends TagSupport{
	
	
	/**
     * Per l'apertura
     */
    public int doStartTag() throws JspException {
        TracerSingleton.log("Spagic", 5, "MessagesListTag::doStartTag:: invocato");
		
		HttpServletRequest httpRequest = null;
		
		if (this.pageContext == null) {
			TracerSingleton.log("Spagic", 4, "MessagesListTag::doStartTag:: pageContext nullo");
			throw new JspException("pageContext nullo");
		}
		
		try {
			httpRequest = (HttpServletRequest) this.pageContext.getRequest();
		} catch (Exception ex) {
			TracerSingleton.log("Spagic", 4, "MessagesListTag::doStartTag::", ex);
			throw new JspException(ex.getMessage());
		}
		
		if (httpRequest == null) {
			TracerSingleton.log("Spagic", 4, "MessagesListTag::doStartTag:: httpRequest nullo");
			throw new JspException("httpRequest nullo");
		}
		
		// Every value below comes from this container's service response, so a request with no
		// container ends in a JspException.
		ResponseContainer responseContainer = ResponseContainerAccess.getResponseContainer(httpRequest);
		
		if (responseContainer == null) {
			TracerSingleton.log("Spagic", 4, "MessagesListTag::doStartTag:: httpRequest nullo");
			throw new JspException("responseContainer nullo");
		}
		
		StringBuffer output = new StringBuffer();
		
		// Each element must be a list of at least five values, since positions 0 to 4 are read by
		// index.
		List messagesList = (List)responseContainer.getServiceResponse().getAttribute("MESSAGESLISTMODULE.LIST");
		
	    // One formatter serves all rows, giving a short date and short time in the Italian style.
	    // Positions 3 and 4 must therefore be values that DateFormat.format accepts, such as
	    // java.util.Date.
	    DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.ITALY);
		for(int indexMessage = 0; indexMessage < messagesList.size(); indexMessage++) {
			List message = (List)messagesList.get(indexMessage);
	        
	        output.append("<tr>\n");
			output.append("<td>" + message.get(0) + "</td>\n");
			output.append("<td>" + escapeHtml(message.get(1)) + "</td>\n");
			
			output.append("<td>");
			// The active check runs before the fault check, so a state for which both hold shows
			// the wait icon. A state that fails both shows the executed icon.
			if (ProcessInstanceBO.isActiveState((Integer)message.get(2))) {
				output.append("<img src=\"" + httpRequest.getContextPath() + "/images/console/wait.gif\"/>");
			} else if (ProcessInstanceBO.isFaultState((Integer)message.get(2))) {
				output.append("<img src=\"" + httpRequest.getContextPath() + "/images/console/fault.gif\"/>");
			} else {
				output.append("<img src=\"" + httpRequest.getContextPath() + "/images/console/executed.gif\"/>");
			}
			
			output.append("</td>");
			
			output.append("<td>" + formatter.format(message.get(3)) + "</td>\n");
			
			// A null end date gives an empty cell instead of passing null to the formatter.
			String endDate = (message.get(4)!= null)? formatter.format(message.get(4)) :"";
			output.append("<td>" + endDate + "</td>\n");
	        
	        // mostro log
	        output.append("<td><a href=\"#\" onclick=\"loadLogsJournal(" + message.get(0) + ");return false;\">XML</a></td>\n");
			output.append("</tr>\n");
		}
		
		try {
			this.pageContext.getOut().print(output.toString());
		} catch(Exception ex) {
			TracerSingleton.log("Spagic", 4, "MessagesListTag::doStartTag::", ex);
			throw new JspException(ex.getMessage());
		}
        
        return TagSupport.SKIP_BODY;
    }
    
    
    /**
     * Replaces &, <, >, the double quote and the single quote with entities, so text stays inert
     * in cells and quoted attributes. Null becomes the text null. For example, x&y gives x&amp;y.
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': escaped.append("&amp;"); break;
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            case '"': escaped.append("&quot;"); break;
            case '\'': escaped.append("&#39;"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
    
    
    /**
     * Ridefinizione del metodo doEndTag().
     */
    @Override
    public int doEndTag() throws JspException {
        TracerSingleton.log("Spagic", 5, "MessagesListTag::doEndTag:: invocato");
        return super.doEndTag();
    }
	
	
}
