package it.eng.spagosoa.smx.components.attachments;

import java.net.URI;
import java.util.Iterator;
import java.util.Set;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.jbi.messaging.RobustInOnly;
import javax.xml.transform.Source;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.MessageExchangeListener;
import org.apache.servicemix.components.util.ComponentSupport;
import org.apache.servicemix.jbi.jaxp.StringSource;

/**
 * 
 * Splits an input message into several parts and sends an exchange
 * for each part. This splitter is capable of
 * processing attachments, thus for a message with some attachments
 * it will create several message parts, each one holding an
 * attachment. One additional part will hold the body.
 * This splitter MUST be exposed to the NMR using an InOnly or RobustInOnly
 * MEP. The results of the parts are not aggregated.
 */
public class AttachmentsSplitter extends ComponentSupport implements MessageExchangeListener {

    /**
     * Logger.
     */
    private static final Log log = LogFactory.getLog(AttachmentsSplitter.class);

    /**
     * message property for the count,
     * i.e. number of exchanges sent to the target service
     * (useful for the aggregator).
     */
     public static final String SPLITTER_COUNT =
                "org.apache.servicemix.eip.splitter.count";

     /**
      * Message property for the index of the sent exchange.
      */
      public static final String SPLITTER_INDEX =
                "org.apache.servicemix.eip.splitter.index";

      /**
       * message property for the correlation id
       * between several parts of a split message, i.e. the
       * current exchange id of the in message.
       * This can be used in a RobustInOnly aggregator,
       * in case the original correlation id should be safely preserved, or
       * as an outgoing correlation for an InOnly aggregator,
       * in case the original correlation id should be lost.
       */
      public static final String SPLITTER_CORRID =
                "org.apache.servicemix.eip.splitter.corrid";

    public void onMessageExchange(MessageExchange exchange) throws MessagingException {
        if (exchange instanceof InOnly || exchange instanceof RobustInOnly) {
            // A DONE or ERROR status is the reply to an exchange this component sent or already
            // finished, so it must not be split again.
            if (exchange.getStatus().equals(ExchangeStatus.DONE) || exchange.getStatus().equals(ExchangeStatus.ERROR)) {
                // Ignore
                return;
            }
            String processCorrelationId = (String) exchange.getProperty("org.apache.servicemix.correlationId");
            // Without the process correlation id the parts could not be tied back together, so the
            // exchange is failed without being split.
            if (processCorrelationId == null) {
                log.warn("Process Correlation ID not present in exchange: " + exchange);
                fail(exchange, new MessagingException("Process Correlation ID not present in exchange"));
                return;
            }
            // All parts are built before any is sent, so a failure while copying leaves nothing
            // half-sent.
            MessageExchange[] parts = createParts(exchange);
            for (int i = 0; i < parts.length; i++) {
                // Every part carries this endpoint as sender and the incoming correlation id,
                // whatever properties were copied from the source.
                parts[i].setProperty("org.apache.servicemix.senderEndpoint", getService() + ":" + getEndpoint());
                parts[i].setProperty("org.apache.servicemix.correlationId", processCorrelationId);
                getDeliveryChannel().send(parts[i]);
            }
            // The incoming exchange is marked done only after every part has been handed to the
            // channel.
            done(exchange);
        } else {
            fail(exchange, new UnsupportedOperationException("Use an InOnly or RobustInOnly MEP"));
        }
    }

    /**
     * This method splits an incoming message <b>in</b> into parts
     * @param exchange
     * @return exchange-parts
     * @throws MessagingException
     */
    protected MessageExchange[] createParts(MessageExchange exchange) throws MessagingException {
        // Create a copy of the in message
        NormalizedMessage in = org.apache.servicemix.jbi.util.MessageUtil.copyIn(exchange);
        // Get attachment names
        Set<String> attachmentNames = in.getAttachmentNames();
        int numberOfAttachments = attachmentNames.size();
        // One slot for the body plus one per attachment; with three attachments the array holds
        // four parts, indexes 0 to 3.
        MessageExchange[] parts = new MessageExchange[1 + numberOfAttachments];
        // Create one part for the message content
        parts[0] = createMessageContentPart(exchange.getPattern(), in, in.getContent());
        // The body part takes index 0, with the same count and correlation id as the attachment parts.
        NormalizedMessage body = parts[0].getMessage("in");
        body.setProperty(SPLITTER_COUNT, new Integer(1 + numberOfAttachments));
        body.setProperty(SPLITTER_INDEX, new Integer(0));
        body.setProperty(SPLITTER_CORRID, exchange.getExchangeId());
        // Starts at 0 and is incremented before use, so attachment parts fill indexes 1 to n and
        // index 0 stays the body part.
        int i = 0;
        for (String s : attachmentNames)
        {
        	i++;
        	parts[i] = createAttachmentPart(exchange.getPattern(), in, s);
            // get in message
        	NormalizedMessage msg = parts[i].getMessage("in");
        	// set properties required to merge several parts of a same message
            msg.setProperty(SPLITTER_COUNT, new Integer(
                    1 + numberOfAttachments));
            msg.setProperty(SPLITTER_INDEX, new Integer(i));
            msg.setProperty(SPLITTER_CORRID, exchange.getExchangeId());
        }
        return parts;
    }

    /**
     *
     * @param pattern MEP
     * @param srcMessage input message
     * @param content xml content
     * @return the exchange holding the message content
     * @throws MessagingException
     */
    protected MessageExchange createMessageContentPart(URI pattern, NormalizedMessage srcMessage, Source content) throws MessagingException {
        // The new exchange uses the same MEP as the incoming one, so it is InOnly or RobustInOnly.
        MessageExchange me = getExchangeFactory().createExchange(pattern);
        NormalizedMessage in = me.createMessage();
        in.setContent(content);
        me.setMessage(in, "in");
        Set names = srcMessage.getPropertyNames();
        for (Iterator iter = names.iterator(); iter.hasNext();) {
            String name = (String) iter.next();
            // Source properties are copied after the content is set, so the body part keeps every
            // property of the incoming message.
            in.setProperty(name, srcMessage.getProperty(name));
        }
        return me;
    }

    /**
     * This method creates a message exchange part holding the attachment named <b>attachmentName</b>
     * of the message <b>srcMessage</b>; its content is an ATTACHMENT placeholder element
     * @param pattern MEP
     * @param srcMessage input message
     * @param attachmentName
     * @return the exchange holding the attachment
     * @throws MessagingException
     */
    protected MessageExchange createAttachmentPart(URI pattern, NormalizedMessage srcMessage, String attachmentName) throws MessagingException {
        MessageExchange me = getExchangeFactory().createExchange(pattern);
        NormalizedMessage in = me.createMessage();
        //set the content of the attachment part as attachments placeholder
        in.setContent(new StringSource("<ATTACHMENT name="+"\""+escapeAttributeValue(attachmentName)+"\""+">"+"</ATTACHMENT>"));
        me.setMessage(in, "in");
        //add the attachment with attachment name
        in.addAttachment(attachmentName, srcMessage.getAttachment(attachmentName));
        Set names = srcMessage.getPropertyNames();
        for (Iterator iter = names.iterator(); iter.hasNext();) {
            String name = (String) iter.next();
            in.setProperty(name, srcMessage.getProperty(name));
        }
        return me;
    }

    /**
     * Escapes the five XML special characters for use inside a quoted attribute value; null
     * becomes the text "null".
     */
    private static String escapeAttributeValue(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
