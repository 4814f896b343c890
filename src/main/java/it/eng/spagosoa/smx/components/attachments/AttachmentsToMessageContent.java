/*
 * Inlines every attachment of the incoming message into its XML body and sends the enlarged
 * document as the out content. The in content is read into a W3C DOM and wrapped as a dom4j
 * document. Each attachment is then buffered in memory, base64-encoded and appended to the root as
 * an element carrying name and content-type attributes. Since the base class turns off attachment
 * copying, the out message carries the attachments only inline. Any failure becomes a fault that
 * keeps the original content.
 */
package it.eng.spagosoa.smx.components.attachments;

import java.io.ByteArrayOutputStream;
import java.util.Set;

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
import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;

public class AttachmentsToMessageContent extends
		AttachmentTransformComponentSupport implements MessageExchangeListener {

	private static final Log log = LogFactory
			.getLog(AttachmentsToMessageContent.class);

	@Override
	protected boolean transform(MessageExchange exchange,
			NormalizedMessage in, NormalizedMessage out) throws Exception {
		SourceTransformer sourceTransformer = new SourceTransformer();
		// start of transformation logic
		try {
			log.debug("AttachmentsToMessageContent");
			DOMReader xmlReader = new DOMReader();
			Document inputAsDOM = sourceTransformer.toDOMDocument(in);
			// Wrapping as dom4j allows elements to be added with addElement and the result
			// serialized with asXML.
			org.dom4j.Document inputDocument = xmlReader.read(inputAsDOM);
			org.dom4j.Element rootElement = inputDocument.getRootElement();
			// Get Attachments
			Set<String> attachmentNames = in.getAttachmentNames();
			// for each attachment create a node into the inputDocument
			// element
			DataHandler dh = null;
			String base64String = null;
			ByteArrayOutputStream aByteArrayOutputStream = null;
			// With no attachments the loop is skipped and the body is only re-serialized;
			// otherwise elements follow the set's iteration order.
			for (String s : attachmentNames) {
				// get the datahandler for each attachment
				dh = in.getAttachment(s);

				String contentType = dh.getContentType();

				aByteArrayOutputStream = new ByteArrayOutputStream();

				// The whole attachment is copied into memory; the base64 text is about 4/3 its
				// size, e.g. 3 bytes become 4 characters.
				dh.writeTo(aByteArrayOutputStream);
				
				byte[] buff = aByteArrayOutputStream.toByteArray();
				
				
				
				// serialize to the datahandler content in base64 format
				base64String = new String(new Base64().encode(buff));
				// add the node for the obtained message part
				//  <BASE64-ATTACHMENT name=\"DataHandle name\">Base 64 Content</BASE64-ATTACHMENT>
				org.dom4j.Element attachmentElement = rootElement.addElement(this.getBase64attachmentElementName());
				attachmentElement.addAttribute("name", s);
				attachmentElement.addAttribute("content-type", contentType);
				attachmentElement.addText(base64String);
			}
			// set the content of the output message
			out.setContent(new StringSource(inputDocument.asXML()));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Exception AttachmentsToMessageContent");
			log.error(e);
			// The fault body is a fixed error element, so the input is handed on separately as a
			// property.
			Fault fault = exchange.createFault();
			fault
					.setContent(new StringSource(
							"<ERROR>AttachmentsToMessageContent produced a null message</ERROR>"));
			// Keeps the unmodified in content on the fault so the failing input can be inspected.
			fault.setProperty("org.apache.servicemix.xml", in.getContent());
			throw new FaultException(
					"AttachmentsToMessageContent Failed ", exchange, fault);
		}
	}
}
