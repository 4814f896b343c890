/*
 * Prints the message that MessageBundle returns for the configured id, looked up in the
 * properties.spagic bundle, and ignores any body between the tags.
 */
package it.eng.console.tag;

import it.eng.spago.message.MessageBundle;
import it.eng.spago.tracing.TracerSingleton;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class LabelTag extends TagSupport {
	
	private String _id = null;
	
	/**
	 * Only doStartTag reads this, and this class gives it no setter, so every label comes from
	 * properties.spagic.
	 */
	private String _bundle = "properties.spagic";
	
	
	/**
     * Per l'apertura
     */
    public int doStartTag() throws JspException {
    	TracerSingleton.log("Spago", 0, "LabelTag::doStartTag:: invocato");
    	// _id is the key passed to MessageBundle, so the tag's id attribute selects which message
    	// is printed.
    	String label = MessageBundle.getMessage(_id, _bundle);
        try {
        	// A failure while writing is logged and becomes a JspException with a fixed message.
        	this.pageContext.getOut().print(label);
        } catch(Exception ex) {
        	TracerSingleton.log("Spago", 4, "LabelTag::doStartTag:: Impossibile inviare lo stream");
            throw new JspException("Impossibile inviare lo stream");
        }
        
        return TagSupport.SKIP_BODY;
    }
    
    
    /**
	 * @return Returns the _id.
	 */
	public String getId() {
		return _id;
	}
	/**
	 * @param _id The _id to set.
	 */
	public void setId(String _id) {
		this._id = _id;
	}
    
    
    /**
     * Ridefinizione del metodo doEndTag().
     */
    @Override
    public int doEndTag() throws JspException {
    	TracerSingleton.log("Spago", 0, "MessageTag::doEndTag:: invocato");
        return super.doEndTag();
    }
    
    
}
