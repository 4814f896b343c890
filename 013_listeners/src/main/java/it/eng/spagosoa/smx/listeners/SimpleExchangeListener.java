package it.eng.spagosoa.smx.listeners;

import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.jbi.event.ExchangeEvent;
import org.apache.servicemix.jbi.event.ExchangeListener;
import org.apache.servicemix.jbi.messaging.MessageExchangeImpl;

public class SimpleExchangeListener implements ExchangeListener {
	private static final Log log = LogFactory.getLog(SimpleExchangeListener.class);
	public static final Object lock=new Object();
	public static final String MEP_INONLY = "org.apache.servicemix.jbi.messaging.InOnlyImpl";
	public static final String MEP_INOUT = "org.apache.servicemix.jbi.messaging.InOutImpl";
	public static final String MEP_ROBUSTINONLY = "org.apache.servicemix.jbi.messaging.RobustInOnlyImpl";
	public static final String MEP_INOPTIONALOUT = "org.apache.servicemix.jbi.messaging.InOptionalOutImpl";

	public SimpleExchangeListener() {
		super();
	}

	public void exchangeAccepted(ExchangeEvent arg0) {
		// it's empty
		
	}

	public void exchangeSent(ExchangeEvent exchangeEvent) {
		MessageExchange exchange = exchangeEvent.getExchange();
		// Rejects exchanges that are not ServiceMix implementations; the exception is thrown from
		// inside the listener callback.
		if (!(exchange instanceof MessageExchangeImpl)) {
			throw new IllegalArgumentException("exchange should be a MessageExchangeImpl");
		}
		// The shared static lock keeps the five log lines of one exchange together when several
		// threads send at once.
		synchronized (lock) {
			log.info(" ============================ Exchange ["+ exchange.getExchangeId()+"] ================================== ");
			log.info("Sender: " + exchange.getProperty("org.apache.servicemix.senderEndpoint"));
			log.info("Service: " + exchange.getService());
			log.info("Endpoint: " + exchange.getEndpoint());
			log.info("Status: " + exchange.getStatus());
		}
	}

	public String getMep(MessageExchange exchange) {
		String mep = exchange.getClass().getName();
		return mep;
	}
	public void traceMessage(NormalizedMessage message) {
	}
}
