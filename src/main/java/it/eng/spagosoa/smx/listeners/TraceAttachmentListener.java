/*
 * For every sent exchange, prints to standard output whether its in and out messages carry
 * attachments. Exchanges that are not MessageExchangeImpl instances make exchangeSent throw
 * IllegalArgumentException to the caller. exchangeAccepted does nothing.
 */
package it.eng.spagosoa.smx.listeners;

import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;

import org.apache.servicemix.jbi.event.ExchangeEvent;
import org.apache.servicemix.jbi.event.ExchangeListener;
import org.apache.servicemix.jbi.messaging.MessageExchangeImpl;

public class TraceAttachmentListener implements ExchangeListener {

	/**
	 * Static, so one lock is shared by all instances and the in and out lines of one exchange are
	 * printed together across threads.
	 */
	public static final Object lock = new Object();
	public static final String MEP_INONLY = "org.apache.servicemix.jbi.messaging.InOnlyImpl";
	public static final String MEP_INOUT = "org.apache.servicemix.jbi.messaging.InOutImpl";
	public static final String MEP_ROBUSTINONLY = "org.apache.servicemix.jbi.messaging.RobustInOnlyImpl";
	public static final String MEP_INOPTIONALOUT = "org.apache.servicemix.jbi.messaging.InOptionalOutImpl";

	public TraceAttachmentListener() {
		super();
	}

	public void exchangeAccepted(ExchangeEvent exchangeEvent) {
		// it's empty

	}

	public void exchangeSent(ExchangeEvent exchangeEvent) {
		MessageExchange exchange = exchangeEvent.getExchange();
		if (!(exchange instanceof MessageExchangeImpl)) {
			throw new IllegalArgumentException("exchange should be a MessageExchangeImpl");
		}
		synchronized (lock) {
			NormalizedMessage in = exchange.getMessage("in");
			NormalizedMessage out = exchange.getMessage("out");
			// A missing message prints nothing; a present one with zero attachment names prints
			// the NO line.
			if (in != null) {
				if ( in.getAttachmentNames().size() > 0 ) {
					System.out.println(" >>>>>>>>>>>> There are attachments in IN Message ");
				}else{
					System.out.println(" >>>>>>>>>>>> NO attachments in IN Message ");
				}
			}
      if(out != null){
				if ( out.getAttachmentNames().size() > 0 ) {
					System.out.println(" >>>>>>>>>>>> There are attachments in OUT Message ");
				}else{
					System.out.println(" >>>>>>>>>>>> NO attachments in OUT Message ");
				}
      }
		}
	}

	/**
	 * Returns the implementation class name, e.g. an InOutImpl exchange gives the same string as
	 * MEP_INOUT.
	 */
	public String getMep(MessageExchange exchange) {
		return exchange.getClass().getName();
	}

	public void traceMessage(NormalizedMessage message) {
	}
}
