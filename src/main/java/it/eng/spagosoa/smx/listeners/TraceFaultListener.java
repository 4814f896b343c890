/*
 * Reports errors on sent message exchanges to standard output and ignores accepted exchanges. For
 * an exchange in ERROR status it finds a fault, prints its XML content if one exists, and
 * otherwise prints the error's stack trace. Non-MessageExchangeImpl exchanges are rejected before
 * any tracing. Tracing runs under a static lock shared by all instances of this class, and
 * failures while tracing are printed rather than passed back to the sender.
 */
package it.eng.spagosoa.smx.listeners;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;

import org.apache.servicemix.jbi.FaultException;
import org.apache.servicemix.jbi.event.ExchangeEvent;
import org.apache.servicemix.jbi.event.ExchangeListener;
import org.apache.servicemix.jbi.jaxp.SourceMarshaler;
import org.apache.servicemix.jbi.messaging.MessageExchangeImpl;

public class TraceFaultListener
    implements ExchangeListener
{

	/**
	 * Shared by every instance of this class but distinct from SimpleExchangeListener.lock.
	 */
	public static final Object               lock                          = new Object();
	public static final String               MEP_INONLY                    = "org.apache.servicemix.jbi.messaging.InOnlyImpl";
	public static final String               MEP_INOUT                     = "org.apache.servicemix.jbi.messaging.InOutImpl";
	public static final String               MEP_ROBUSTINONLY              = "org.apache.servicemix.jbi.messaging.RobustInOnlyImpl";
	public static final String               MEP_INOPTIONALOUT             = "org.apache.servicemix.jbi.messaging.InOptionalOutImpl";

	public TraceFaultListener()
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
		// This check sits outside the try, so the IllegalArgumentException does reach the caller.
		if(!(exchange instanceof MessageExchangeImpl)){
  		throw new IllegalArgumentException("exchange should be a MessageExchangeImpl");
  	}
		try
		{
			synchronized (lock)
			{
					// Exchanges in any status other than ERROR pass through without output.
					if(exchange.getStatus() == ExchangeStatus.ERROR)
					{
						Fault fault = null;
						Exception error = null;
						// An in-only exchange has no fault message, so a fault is taken only when
						// the error is a FaultException wrapping one.
						if(exchange instanceof InOnly)
						{

							error = exchange.getError();
							if(error instanceof FaultException)
							{
								fault = ((FaultException)error).getFault();        
							}
							
						}
						else
						{
							fault = exchange.getFault();              
							error = exchange.getError();
						}
						
						// The fault takes precedence: when both fault and error are set, only the
						// fault content is printed and the stack trace is not.
						if(fault != null)
						{
							System.out.println("********** FAULT CONTENT **********");
							System.out.println(new SourceMarshaler().asString(fault.getContent()));
							System.out.println("***********************************");
						}
						else
						{
							if(error != null)
							{
								error.printStackTrace();
							}
						}            

					}      				
			}
		}
		catch (Exception e)
		{
		// Catches anything thrown while tracing, such as a failure turning the fault content into
		// a string, so it does not propagate from exchangeSent.
		e.printStackTrace();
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
