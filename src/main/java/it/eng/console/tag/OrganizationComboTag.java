/*
 * Writes an HTML select whose options are the organizations the service response holds under
 * orgList, each shown by its name in the US locale. Both the select name and its id come from
 * _idSelect, and _obligatorySelect decides whether an empty first option is offered. The markup is
 * built in a buffer and printed only after the whole list has been read. So a JAXRException while
 * reading names produces no partial output.
 */
package it.eng.console.tag;

import it.eng.spago.base.ResponseContainer;
import it.eng.spago.base.ResponseContainerAccess;
import it.eng.spago.tracing.TracerSingleton;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Organization;

/**
 * Tag di visualizzazione dei proprietari dei processi.
 */
public class OrganizationComboTag extends TagSupport {
	
	/**
	 * When false, the default, an empty option comes first. When true, no empty option is written,
	 * so a single select starts on the first organization.
	 */
	protected boolean _obligatorySelect = false;
	
	/**
	 * This value is written as is into both the name and id attributes of the select.
	 */
	protected String _idSelect;
	
	
    /**
     * Per visualizzare
     */
    public int doStartTag() throws JspException {
        TracerSingleton.log("Spagic", 5, "OrganizationComboTag::doStartTag:: invocato");
        HttpServletRequest httpRequest = null;
		
		if (this.pageContext == null) {
			TracerSingleton.log("Spagic", 4, "OrganizationComboTag::doStartTag:: pageContext nullo");
			throw new JspException("pageContext nullo");
		}
		
		try {
			httpRequest = (HttpServletRequest)this.pageContext.getRequest();
		} catch (Exception ex) {
			TracerSingleton.log("Spagic", 4, "OrganizationComboTag::doStartTag::", ex);
			throw new JspException(ex.getMessage());
		}
		
		if (httpRequest == null) {
			TracerSingleton.log("Spagic", 4, "OrganizationComboTag::doStartTag:: httpRequest nullo");
			throw new JspException("httpRequest nullo");
		}
		
		ResponseContainer responseContainer = ResponseContainerAccess.getResponseContainer(httpRequest);
		
		if (responseContainer == null) {
			TracerSingleton.log("Spagic", 4, "OrganizationComboTag::doStartTag:: httpRequest nullo");
			throw new JspException("responseContainer nullo");
		}
		
		StringBuffer output = new StringBuffer();
		
		// Generazione del tag
		output.append("<select name=\"" + _idSelect + "\" id=\"" + _idSelect + "\">\n");
		
		// Riga vuota iniziale (tutti)
		if (!_obligatorySelect) {
			// The empty value lets the form submit an empty string for this field.
			output.append("<option value=\"\"></option>");
		}
		
		// Every element must be a javax.xml.registry Organization, since each one is cast when
		// iterated.
		List organizationList = (List)responseContainer.getServiceResponse().getAttribute("orgList");
		Iterator organizationListIt = organizationList.iterator();
		
		// getName and getValue can throw JAXRException, which is logged and rethrown as a
		// JspException with the same message.
		try {
			while (organizationListIt.hasNext()) {
				Organization organization = (Organization)organizationListIt.next();
				// The option value is the trimmed name and the label is the untrimmed one. For
				// example, a name ' Sales ' gives the value Sales and the label ' Sales '. Both
				// are escaped before they are written.
				output.append("<option value=\"" + escapeHtml(organization.getName().getValue(Locale.US).trim()) + "\">" + escapeHtml(organization.getName().getValue(Locale.US)) + "</option>");
			}
			
			output.append("</select>\n");
		} catch (JAXRException jax) {
			TracerSingleton.log("Spagic", 4, "OrganizationComboTag::doStartTag::", jax);
			throw new JspException(jax.getMessage());
		}
		
		try {
			this.pageContext.getOut().print(output.toString());
		} catch (Exception ex) {
			TracerSingleton.log("Spagic", 4, "OrganizationComboTag::doStartTag::", ex);
			throw new JspException(ex.getMessage());
		}
        return TagSupport.SKIP_BODY;
    }
    
    
    /**
     * Maps &, <, >, " and ' to entities so names cannot end the attribute or the option text. Null
     * becomes the text null, and a<b gives a&lt;b.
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
		this._idSelect = idSelect;
	}
	
	
	public boolean isObligatorySelect() {
		return _obligatorySelect;
	}
	public void setObligatorySelect(boolean obligatorySelect) {
		_obligatorySelect = obligatorySelect;
	}
	
	
	/**
	 * Ridefinizione del metodo doEndTag()
	 */
	@Override
    public int doEndTag() throws JspException {
        TracerSingleton.log("Spagic", 5, "OrganizationComboTag::doEndTag:: invocato");
        return super.doEndTag();
    }
	
    
}
