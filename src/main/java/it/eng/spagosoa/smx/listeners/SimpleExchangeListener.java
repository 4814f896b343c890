/*
 * Logs every sent message exchange through commons-logging: sender endpoint property, service,
 * endpoint and the exchange itself. Accepted exchanges are ignored. The log lines for one exchange
 * are written while holding a static lock shared by all instances of this class. Exchanges that
 * are not ServiceMix MessageExchangeImpl objects are rejected.
 */
package it.eng.spagosoa.smx.listeners;

import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.jbi.event.ExchangeEvent;
import org.apache.servicemix.jbi.event.ExchangeListener;
import org.apache.servicemix.jbi.messaging.MessageExchangeImpl;

public class SimpleExchangeListener
    implements ExchangeListener
{

	private static final Log                 log                 = LogFactory.getLog(SimpleExchangeListener.class);

	/**
	 * Static, so every instance of this class synchronizes on one monitor. It is a separate object
	 * from TraceFaultListener.lock, so the two listeners do not block each other.
	 */
	public static final Object               lock                          = new Object();
	/**
	 * Fully qualified ServiceMix exchange class names; they equal getMep's result for those types,
	 * e.g. an InOnlyImpl exchange yields MEP_INONLY's value.
	 */
	public static final String               MEP_INONLY                    = "org.apache.servicemix.jbi.messaging.InOnlyImpl";
	public static final String               MEP_INOUT                     = "org.apache.servicemix.jbi.messaging.InOutImpl";
	public static final String               MEP_ROBUSTINONLY              = "org.apache.servicemix.jbi.messaging.RobustInOnlyImpl";
	public static final String               MEP_INOPTIONALOUT             = "org.apache.servicemix.jbi.messaging.InOptionalOutImpl";

	public SimpleExchangeListener()
    {
    }


	public void exchangeAccepted(ExchangeEvent event)
	{
	}




	/* (non-Javadoc)
	 * @see org.apache.servicemix.jbi.event.ExchangeListener#exchangeSent(org.apache.servicemix.jbi.event.ExchangeEvent)
	 */
	public void exchangeSent(ExchangeEvent event)
	{
    
		MessageExchange exchange = event.getExchange();
		// Any other exchange implementation gets IllegalArgumentException before anything is
		// logged.
		if(!(exchange instanceof MessageExchangeImpl)){
  		throw new IllegalArgumentException("exchange should be a MessageExchangeImpl");
  	}

		// Holding the lock keeps the block of five log lines for one exchange from interleaving
		// with another block from this class when several threads send at once.
		synchronized (lock)
		{
			log.info(" ============================ Exchange  ================================== ");
			log.info("Sender: " + exchange.getProperty("org.apache.servicemix.senderEndpoint"));
				log.info("Service: " + exchange.getService());
				log.info("Endpoint: " + exchange.getEndpoint());
			
			log.info(exchange);
		}
	}
	

  
	/**
	 * Returns the runtime class name, which can be matched against the MEP_ constants above.
	 */
	public String getMep(MessageExchange me)
  {
    return me.getClass().getName();
  }

  
  
  public void traceMessage(NormalizedMessage nm)
  {
  
  }
}
