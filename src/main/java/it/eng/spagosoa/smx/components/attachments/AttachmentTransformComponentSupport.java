/*
 * Shared base for the two transformers that move attachments between a message's attachment set
 * and base64 elements in its XML body. It holds the configurable element name, and start() makes
 * the transform copy message properties but not attachments, filling in a default name when none
 * is set.
 */
package it.eng.spagosoa.smx.components.attachments;

import javax.jbi.JBIException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.components.util.TransformComponentSupport;

public abstract class AttachmentTransformComponentSupport extends
		TransformComponentSupport {
	
	private static final Log log =
	        LogFactory.getLog(AttachmentsToMessageContent.class);

	/**
	 * Null until configured; start() replaces null or blank with the default, so transforms read a
	 * usable name only after start() has run.
	 */
	private String base64attachmentElementName = null;

	public AttachmentTransformComponentSupport() {
		super();
	}

	public String getBase64attachmentElementName() {
		return base64attachmentElementName;
	}

	/**
	 * @param base64attachmentElementName
	 *            name of the element in the DOM holding a base 64
	 *            attachment.
	 */
	public void setBase64attachmentElementName(String base64attachmentElementName) {
		this.base64attachmentElementName = base64attachmentElementName;
	}

	// /////////////////
	// Lyfecicle
	// /////////////////
	@Override
	public void start() throws JBIException {
		setCopyProperties(true);
		// force not propagating attachments
		setCopyAttachments(false);
		// A name of only spaces, e.g. "   ", trims to length 0 and is treated like null.
		if (base64attachmentElementName == null
				|| base64attachmentElementName.trim().length() <= 0) {
			log.info("base64attachmentElementName property not specified set to BASE64-ATTACHMENT ");
			// set the default element name.
			base64attachmentElementName = "BASE64-ATTACHMENT";
		}
	}

}
