/*
 * Watches sent exchanges and reacts only when one has status ERROR and has no out leg. It reads a
 * synchronizer service QName and endpoint name from the in message properties, builds a new InOnly
 * exchange for that service through the sender's delivery channel, and sends it carrying the error
 * text and the original correlation id. If either property or the correlation id is missing,
 * nothing is sent. Any exception on the way is logged and swallowed, so the original exchange is
 * never affected.
 */
package it.eng.spagosoa.smx.listeners;

import javax.jbi.messaging.DeliveryChannel;
import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.InOptionalOut;
import javax.jbi.messaging.InOut;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessageExchangeFactory;
import javax.jbi.messaging.NormalizedMessage;
import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.jbi.NoInMessageAvailableException;
import org.apache.servicemix.jbi.event.ExchangeEvent;
import org.apache.servicemix.jbi.event.ExchangeListener;
import org.apache.servicemix.jbi.jaxp.StringSource;

/**
 * When an exchange without an out message ends in ERROR, it sends the error
 * to the synchronizer service named in the in message properties.
 */
public class SynchronizerFaultListener implements ExchangeListener {

		public static final String SYNCHRONIZER_SERVICE = "SYNCHRONIZER_SERVICE";
		public static final String SYNCHRONIZER_ENDPOINT = "SYNCHRONIZER_ENDPOINT";

		private static final Log log = LogFactory.getLog(SynchronizerFaultListener.class);

		public void exchangeAccepted(ExchangeEvent exchangeEvent) {
			// Do nothing
		}

		public void exchangeSent(ExchangeEvent exchangeEvent) {
			MessageExchange exchange = exchangeEvent.getExchange();
			// Only exchanges in ERROR status are considered, and InOut or InOptionalOut ones are
			// skipped just after.
			if (exchange.getStatus() != ExchangeStatus.ERROR) return;
			if (isInAndOut(exchange)) return;
			
			try {
				NormalizedMessage in = getInMessage(exchange);
				// Both properties must hold a QName and a String; any other type raises
				// ClassCastException, which the catch below only logs.
				QName syncService = (QName) in.getProperty(SYNCHRONIZER_SERVICE);
				String syncEndpoint  = (String) in.getProperty(SYNCHRONIZER_ENDPOINT );

				if (syncService == null || syncEndpoint == null) {
					// not a case we are interested in: ServiceMix do the standard stuff
					return;
				}

				log.debug("syncService:"+syncService );
				log.debug("syncEndpoint:"+syncEndpoint  );
				
				// The correlation id is copied onto the new exchange; when it is absent the method
				// warns and sends nothing.
				String processCorrelationId = (String) exchange.getProperty("org.apache.servicemix.correlationId");
				if (processCorrelationId == null) {
					log.warn("Process Correlation ID not present in exchange: " + exchange);
					return;
				}
				log.debug("processCorrelationId:"+processCorrelationId );

				DeliveryChannel channel = exchangeEvent.getExchangeSourceContext().getDeliveryChannel();
				// The new exchange is addressed by service QName only; the endpoint name reaches
				// it just through senderEndpoint, e.g. service "{ns}Sync" and endpoint "ep" give
				// "{ns}Sync:ep".
				MessageExchangeFactory factory = channel.createExchangeFactoryForService(syncService);
				MessageExchange outExchange = factory.createInOnlyExchange();
				outExchange.setProperty("org.apache.servicemix.senderEndpoint", syncService+ ":" + syncEndpoint);
				outExchange.setProperty("org.apache.servicemix.correlationId", processCorrelationId);
				NormalizedMessage out = outExchange.createMessage();

				StringBuffer responseBuffer = new StringBuffer();
				 // For an error text "a]]>b" the content becomes
				 // <errorMessage><![CDATA[a]]]]><![CDATA[>b]]></errorMessage>.
				 responseBuffer.append("<errorMessage><![CDATA[");
				 Exception error = exchange.getError();
				 // The error message is used when present, otherwise the exception's toString.
				 String errorText = error.getMessage() != null ? error.getMessage() : error.toString();
				 // split any CDATA terminator so the text cannot close the section
				 responseBuffer.append(errorText.replace("]]>", "]]]]><![CDATA[>"));
				 responseBuffer.append("]]></errorMessage>");
				 out.setContent(new StringSource(responseBuffer.toString()));

				 // The built message becomes the "in" message and the status is set to ACTIVE
				 // before the send.
				 outExchange.setMessage(out, "in");
				 outExchange.setStatus(ExchangeStatus.ACTIVE);
				 channel.send(outExchange);

			} catch (Exception ex) {
	            // A missing in message arrives here as NoInMessageAvailableException from
	            // getInMessage.
	            log.error(ex);
			}
			
		}


		/**
		 * Returns true for any InOut or InOptionalOut instance, false for every other pattern.
		 */
		public boolean isInAndOut(MessageExchange exchange) {
	        if (!(exchange instanceof InOut) && !(exchange instanceof InOptionalOut)) 
	        	return false;
	        return true;
	    }

	    /**
	     * Throws instead of returning null, so exchangeSent handles a missing in message through
	     * its catch.
	     */
	    protected NormalizedMessage getInMessage(MessageExchange exchange) throws NoInMessageAvailableException {
	        NormalizedMessage message = exchange.getMessage("in");
	        if (message == null) {
	            throw new NoInMessageAvailableException(exchange);
	        }
	        return message;
	    }

	}
