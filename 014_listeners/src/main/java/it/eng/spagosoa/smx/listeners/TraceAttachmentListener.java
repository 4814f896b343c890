package it.eng.spagosoa.smx.listeners;

import java.util.Set;

import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;

import org.apache.servicemix.jbi.event.ExchangeEvent;
import org.apache.servicemix.jbi.event.ExchangeListener;
import org.apache.servicemix.jbi.messaging.MessageExchangeImpl;

/**
 * Prints a notice when the in or out message of a sent exchange has attachments. Only presence is
 * reported, not names or counts.
 */
public class TraceAttachmentListener
    implements ExchangeListener
{

    /**
     * This lock is separate from the same-named locks in the other listeners. It serializes output
     * only among uses of this class.
     */
    public static final Object               lock                          = new Object();
	public static final String               MEP_INONLY                    = "org.apache.servicemix.jbi.messaging.InOnlyImpl";
	public static final String               MEP_INOUT                     = "org.apache.servicemix.jbi.messaging.InOutImpl";
	public static final String               MEP_ROBUSTINONLY              = "org.apache.servicemix.jbi.messaging.RobustInOnlyImpl";
	public static final String               MEP_INOPTIONALOUT             = "org.apache.servicemix.jbi.messaging.InOptionalOutImpl";

	public TraceAttachmentListener()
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
		// This check runs before the lock is taken, and the exception goes to the caller.
		if(!(exchange instanceof MessageExchangeImpl)){
  		throw new IllegalArgumentException("exchange should be a MessageExchangeImpl");
  	}

		synchronized (lock)
		{
		
    		// A message that is absent is null, for example "out" on an exchange with no response.
    		// Both are checked before use.
    		NormalizedMessage in = exchange.getMessage("in");
    		NormalizedMessage out = exchange.getMessage("out");
        if(in != null)
        {
          Set an = in.getAttachmentNames();
          // An empty attachment set prints nothing.
          if(an.size() > 0)
          {
            System.out.println(" >>>>>>>>>>>> There are attachments in IN Message ");
          }
        }            

        if(out != null)
        {
          Set anOut = out.getAttachmentNames();
          if(anOut.size() > 0)
          {
            System.out.println(" >>>>>>>>>>>> There are attachments in OUT Message ");
          }
        }
		}
	}
	

  
	public String getMep(MessageExchange me)
  {
    String cn = me.getClass().getName();
    return cn;
  }

  
  
  public void traceMessage(NormalizedMessage nm)
  {
  
  }
}
