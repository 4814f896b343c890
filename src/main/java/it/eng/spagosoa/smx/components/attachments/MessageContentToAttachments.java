/*
 * Reverses the inlining: every element with the configured name, at any depth of the body, is
 * decoded from base64 into an attachment on the out message. The name and content-type attributes
 * become the attachment's name and content type, with defaults when missing. Once all attachments
 * are added, those elements are removed and the rest of the document becomes the out content. Any
 * parse, lookup or decode failure is turned into a fault that carries the original content.
 */
package it.eng.spagosoa.smx.components.attachments;

import java.io.StringReader;
import java.util.List;

import javax.activation.DataHandler;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.MessageExchangeListener;
import org.apache.servicemix.jbi.FaultException;
import org.apache.servicemix.jbi.jaxp.SourceTransformer;
import org.apache.servicemix.jbi.jaxp.StringSource;
import org.apache.servicemix.jbi.util.ByteArrayDataSource;
import org.dom4j.io.SAXReader;

public class MessageContentToAttachments extends
		AttachmentTransformComponentSupport implements MessageExchangeListener {

	private static final Log log = LogFactory
			.getLog(MessageContentToAttachments.class);

	@Override
	protected boolean transform(MessageExchange exchange,
			NormalizedMessage in, NormalizedMessage out) throws Exception {

		SourceTransformer sourceTransformer = new SourceTransformer();
		// start of transformation logic
		try {
			log.debug("MessageContentToAttachment-> start");
			log.debug("MessageContentToAttachment-> getting input message content");
			// The content is turned into a string and parsed again with SAX, so that the entity
			// features set below take effect.
			String xmlInput = sourceTransformer.contentToString(in);
			log.debug("MessageContentToAttachment->" + xmlInput);
			log.debug("MessageContentToAttachment->Parsing input xml");
			// external entities are not resolved
			SAXReader xmlReader = new SAXReader();
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			org.dom4j.Document inputDocument = xmlReader
					.read(new StringReader(xmlInput));
			log.debug("MessageContentToAttachment->Parsing OK");
			log.debug("MessageContentToAttachment-> Evaluating attachment nodes ["
					+ this.getBase64attachmentElementName() + "]");
			// The XPath "//" plus the element name matches at any depth, e.g.
			// "//BASE64-ATTACHMENT" finds nested elements as well as children of the root.
			List<org.dom4j.Node> attachmentNodes = inputDocument
					.selectNodes("//" + this.getBase64attachmentElementName());
			log.debug("MessageContentToAttachment-> Founded ["
					+ attachmentNodes.size() + "] attachments nodes");
			String name = null;
			String contentType = null;
			String base64Text = null;
			for (org.dom4j.Node n : attachmentNodes) {
				// get attachment name and content type
				name = n.valueOf("@name");
				contentType = n.valueOf("@content-type");
				if (name == null || name.length() == 0) {
					log
							.info(" Attribute name not found setting ");
					// Missing names get a time-based name with the element's position, so two
					// unnamed elements handled in the same millisecond keep apart.
					name = "attachment" + System.currentTimeMillis() + "_" + attachmentNodes.indexOf(n);
				}
				if (contentType == null || contentType.length() == 0) {
					log
							.info(" Attribute content-type not found setting ");
					// Without a content type the bytes are labelled as generic binary data.
					contentType = "application/octet-stream";
				}

				// obtain the text content of the element
				base64Text = n.getText();
				// decode the base 64 text of the node into the attachment
				// content
				DataHandler dh = new DataHandler(new ByteArrayDataSource(
						Base64.decodeBase64(base64Text.getBytes("UTF-8")),contentType));
				out.addAttachment(name, dh);
			}
			// The elements are detached only after every attachment is added; detaching takes each
			// one out of its parent and leaves the surrounding markup in place.
			for (org.dom4j.Node n : attachmentNodes) {
				log.debug("Removing base64 attachment Node");
				n.detach();
			}
			// The serialized document no longer holds the base64 text, only the remaining XML.
			out.setContent(new StringSource(inputDocument.asXML()));
			log.debug("MessageContentToAttachment-> end");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Exception AttachmentsToMessageContent");
			log.error(e);
			Fault fault = exchange.createFault();
			fault
					.setContent(new StringSource(
							"<ERROR>AttachmentsToMessageContent produced a null message</ERROR>"));
			// Keeps the unparsed input on the fault so the failing message can be examined.
			fault.setProperty("org.apache.servicemix.xml", in.getContent());
			throw new FaultException(
					"AttachmentsToMessageContent Failed ", exchange, fault);
		}
	}
}
