package it.eng.spagosoa.smx.listeners;

import java.io.Serializable;

import javax.jbi.messaging.MessageExchange;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.jbi.event.ExchangeEvent;
import org.apache.servicemix.jbi.event.ExchangeListener;

/**
 * Componente che dato un messageExchange invia una richiesta JMS
 *
 */
public class AuditingExchangeASyncListener implements ExchangeListener {
	
	private static final Log log = LogFactory.getLog(AuditingExchangeASyncListener.class);
	private ConnectionFactory connectionFactory = null;
	private Destination destinationQueue = null;
	
	public void debug(Object obj){
		if(log.isDebugEnabled())log.debug(obj);
	}

	/**
	 * @return the connectionFactory
	 */
	public ConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	/**
	 * @param connectionFactory the connectionFactory to set
	 */
	public void setConnectionFactory(ConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	/**
	 * @return the destinationQueue
	 */
	public Destination getDestinationQueue() {
		return destinationQueue;
	}

	/**
	 * @param destinationQueue the destinationQueue to set
	 */
	public void setDestinationQueue(Destination destinationQueue) {
		this.destinationQueue = destinationQueue;
	}

	/**
	 * Forwards every sent exchange to destinationQueue as a JMS ObjectMessage. A new connection,
	 * session and sender are opened and closed on each call. Any failure is only logged, so
	 * auditing never stops the exchange flow.
	 */
	public void exchangeSent(ExchangeEvent exchangeEvent) {
		MessageExchange exchange = exchangeEvent.getExchange();
		QueueConnection queueConnection = null;
		QueueSession queueSession = null;
		QueueSender queueSender = null;
		try{
			debug("Creating Queue Connection.....");
			// The factory must be a QueueConnectionFactory and destinationQueue a Queue. Otherwise
			// the casts throw, and the catch below only logs the error.
			queueConnection = ((QueueConnectionFactory) getConnectionFactory()).createQueueConnection();
			queueConnection.start();
			debug("Queue Connection is OK....");
			
			debug("Creating Queue Session.......");
			// The session is not transacted, so send takes effect with no commit.
			queueSession = queueConnection.createQueueSession(false,QueueSession.AUTO_ACKNOWLEDGE);
			debug("Queue Session is OK.....");
			
			debug("Creating Queue Sender....");
			queueSender = queueSession.createSender((Queue) destinationQueue);
			queueSender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);//TODO :Settare il delivery mode:persistente/non persisten
			debug("Creating Queue Sender is OK....");
			
			debug("Creating Object Message ");
			ObjectMessage objectMessage = queueSession.createObjectMessage();
			debug("Setting exchange in object message....");
			// The exchange must be Serializable. If it is not, the cast throws and nothing is
			// sent.
			objectMessage.setObject((Serializable) exchange);
			debug("Setted exchange in object message....");
			
			debug("Sending in queue............");
			queueSender.send(objectMessage);
			debug("Send OK ");
		} catch (Exception e) {
			
			log.error(e);
		} finally {
			// Closes run in reverse order of creation. The null checks cover a failure before a
			// resource was created. If one close throws, the later closes are skipped.
			try {
				if(queueSender != null){
					queueSender.close();					
				}
				if(queueSession!= null){
					queueSession.close();					
				}
				if(queueConnection != null){
					queueConnection.close();					
				}
			} catch(Exception e) {
				log.error(e);
			}
		}
	}

	public void exchangeAccepted(ExchangeEvent event) {
	
	}

}
