package it.eng.console.tag;

import it.eng.console.process.bo.ProcessBO;
import it.eng.console.util.HTMLContentGenerator;
import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.base.SourceBean;
import it.eng.spago.message.MessageBundle;
import it.eng.spago.tracing.TracerSingleton;
import it.eng.spagosoa.metadb.model.IterType;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Renders a labelled select of iter types and, optionally, a table of attributes. All markup goes
 * into a buffer that doStartTag prints in one call.
 */
public class IterTypeComboTag extends TagSupport {
	
	/**
	 * Nome dell'action da invocare. Questa action costruisce e rigenera il div sottostante
	 * (ovvero la tabella con i dati del combo).
	 */
	protected String _actionName = null;
	
	/**
	 * Nome della funzione javascript che si occupa di contattare l'action e di aggiornare 
	 * la tabella con i dati del combo.
	 */
	protected String _jsFunctionName = null;
	
	protected String _idSelect = null;
	
	protected boolean _showAttributes = false;
	
	protected StringBuffer _outputHtml = null;
	
	protected SourceBean _serviceResponse = null;
	
	/**
	 * Id valore selezionato
	 */
	protected long _idIterType=-100;
	
	
	/**
     * Per visualizzare
     */
    public int doStartTag() throws JspException {
        TracerSingleton.log("Spagic", 5, "IterTypeComboTag::doStartTag:: invocato");
        HttpServletRequest httpRequest = null;
		
		if (this.pageContext == null) {
			TracerSingleton.log("Spagic", 4, "IterTypeComboTag::doStartTag:: pageContext nullo");
			throw new JspException("pageContext nullo");
		}
		
		try {
			httpRequest = (HttpServletRequest)this.pageContext.getRequest();
		} catch (Exception ex) {
			TracerSingleton.log("Spagic", 4, "IterTypeComboTag::doStartTag::", ex);
			throw new JspException(ex.getMessage());
		}
		
		if (httpRequest == null) {
			TracerSingleton.log("Spagic", 4, "IterTypeComboTag::doStartTag:: httpRequest nullo");
			throw new JspException("httpRequest nullo");
		}
		
		ResponseContainer responseContainer = ResponseContainerAccess.getResponseContainer(httpRequest);
		
		if (responseContainer == null) {
			TracerSingleton.log("Spagic", 4, "IterTypeComboTag::doStartTag:: httpRequest nullo");
			throw new JspException("responseContainer nullo");
		}
		
		// Must be set before generateForm, which reads the selected id and INSTANCE_ITER from it.
		_serviceResponse = responseContainer.getServiceResponse();
		generateForm();
		
		try {
			this.pageContext.getOut().print(_outputHtml.toString());
		} catch (Exception ex) {
			TracerSingleton.log("Spagic", 4, "IterTypeComboTag::doStartTag::", ex);
			throw new JspException(ex.getMessage());
		}
		
        // The tag writes all of its own output, so any body is ignored.
        return TagSupport.SKIP_BODY;
    }
    
    
	/**
	 * Without showAttributes only bare td cells are emitted, so the page must supply the enclosing
	 * table row. With it, the tag opens and closes its own table.
	 */
	private void generateForm() {
		_outputHtml = new StringBuffer();

        if(_showAttributes) {
        	_outputHtml.append("<table>\n");
        	_outputHtml.append("<tr>\n");
        }
       	_outputHtml.append("<td><label for=\"iterType\">" + getLabel("iterType") + ":</label></td>\n");
        
       	_outputHtml.append("<td>");
        generateIterTypeCombo();
        _outputHtml.append("</td>\n");
        
        if(_showAttributes) {
        	_outputHtml.append("</tr>\n");
            _outputHtml.append("</table>\n");
            // The attributes table sits in its own div so the action can regenerate it apart from
            // the combo.
            _outputHtml.append("<div id=\"inputFieldsRelevantDataAttributes\">\n");
            _outputHtml.append("<table>\n");
        	generateInputFieldsRelevantDataAttributes();
        	_outputHtml.append("</table>\n");
	        _outputHtml.append("</div>\n");
        }
	}
	
	
	private void generateIterTypeCombo() {
		_outputHtml.append("<select name=\"" + _idSelect + "\" id=\"" + _idSelect + "\"");
		
		// The onchange handler is added only when both the action and the function names are set.
		// For action "x" and function "fn" it becomes
		// fn('/Spagic/x.action?idSelectedIterType='+this.value).
		if(_actionName != null && _jsFunctionName != null) {
			_outputHtml.append(" onchange=\"" + _jsFunctionName + "('/Spagic/" + _actionName + ".action?idSelectedIterType='+this.value)\">\n");
		} else {
			_outputHtml.append(">\n");
		}
        // The fixed values -1 and -2 always come before the real iter ids, and are selected like them.
        _outputHtml.append("<option value=\"-1\"" + ("-1".equals(_serviceResponse.getAttribute("LIST.idSelectedIterType")) ? " selected>" : ">") + getLabel("allIter") + "</option>");
        _outputHtml.append("<option value=\"-2\"" + ("-2".equals(_serviceResponse.getAttribute("LIST.idSelectedIterType")) ? " selected>" : ">") + getLabel("noIter") + "</option>");
        Iterator iterListIt = ProcessBO.getIterList().iterator();
        //prelevo idIterType che è stato selezionato 
        String idSelectedIterType = (String)_serviceResponse.getAttribute("LIST.idSelectedIterType");
        
        if(idSelectedIterType!=null){
        	// Throws NumberFormatException if the attribute is not a decimal number.
        	_idIterType = Long.parseLong(idSelectedIterType);
   		}
 		while(iterListIt.hasNext()) {
 			IterType iter = (IterType)iterListIt.next();
 			
 			// The null test stops a value left in _idIterType by an earlier use of this tag
 			// instance from marking an option selected.
 			if (idSelectedIterType!=null && _idIterType ==(iter.getIdIterType()) ){
 				_outputHtml.append("<option value=\"" + iter.getIdIterType() + "\" selected>" + escapeHtml(iter.getName()) + "</option>");
 			}else{
 				_outputHtml.append("<option value=\"" + iter.getIdIterType() + "\">" + escapeHtml(iter.getName()) + "</option>");
 			}
 			
       }
        
        _outputHtml.append("</select>\n");
	}
	
	
	private void generateInputFieldsRelevantDataAttributes() {
		// Without INSTANCE_ITER the div holds only an empty table.
		if(_serviceResponse.getAttribute("INSTANCE_ITER") == null) {
			// Non viene costruito alcun widget.
			return;
		}
		List attributesList = ((SourceBean)_serviceResponse.getAttribute("INSTANCE_ITER")).getAttributeAsList("ATTRIBUTE");
		_outputHtml.append(HTMLContentGenerator.getAttributesIterHTML(attributesList, _idSelect, _actionName));
	}
	
	
	/**
	 * Ritorna l'etichetta associata all'identificativo fornito in ingresso.
	 * 
	 * @param id
	 * @return
	 */
	private String getLabel(String id) {
		return MessageBundle.getMessage(id, "properties.spagic");
	}
	
	
	/**
	 * Escapes the five characters that can end a text node or a quoted attribute; null becomes the
	 * text "null". For example, a<"b" gives a&lt;&quot;b&quot;.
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
	 * @return Returns the idSelect.
	 */
	public String getIdSelect() {
		return _idSelect;
	}
	/**
	 * @param idSelect The idSelect to set.
	 */
	public void setIdSelect(String idSelect) {
		_idSelect = idSelect;
	}
	/**
	 * @return Returns the action name.
	 */
	public String getActionName() {
		return _actionName;
	}
	/**
	 * @param actionName The action name to set.
	 */
	public void setActionName(String actionName) {
		_actionName = actionName;
	}
	
	
	/**
	 * @return Returns the function name.
	 */
	public String getJsFunctionName() {
		return _jsFunctionName;
	}
	/**
	 * @param function The function name to set.
	 */
	public void setJsFunctionName(String function) {
		_jsFunctionName = function;
	}
	
	
	public boolean isShowAttributes() {
		return _showAttributes;
	}
	public void setShowAttributes(boolean showAttributes) {
		_showAttributes = showAttributes;
	}
	
	
	/**
	 * Ridefinizione del metodo doEndTag().
	 */
	@Override
    public int doEndTag() throws JspException {
        TracerSingleton.log("Spagic", 5, "IterTypeComboTag::doEndTag:: invocato");
        return super.doEndTag();
    }
	
}
