package it.eng.spagosoa.smx.listeners;

import java.io.Serializable;
import java.util.Date;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.InOut;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;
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
 * <i>Servicemix ExchangeListener</i> which is able to post JBI exchanges to a
 * <i>JMS Destination/Queue</i>.
 * <p>
 * The message posted to JMS is the <i>JBI MessageExchange</i>.
 * </p>
 * <p>
 * The <tt>Destination</tt> is set at the startup (see <tt>Spring</tt>
 * configuration).
 */
public class AuditingExchangeASyncListener implements ExchangeListener {
	/**
	 * The MEP is matched against the runtime class name of the exchange, so these constants must
	 * match the ServiceMix implementation class names exactly; any other class falls into the
	 * undefined branch.
	 */
	public static final String MEP_INONLY = "org.apache.servicemix.jbi.messaging.InOnlyImpl";
	public static final String MEP_INOUT = "org.apache.servicemix.jbi.messaging.InOutImpl";
	public static final String MEP_ROBUSTINONLY = "org.apache.servicemix.jbi.messaging.RobustInOnlyImpl";
	public static final String MEP_INOPTIONALOUT = "org.apache.servicemix.jbi.messaging.InOptionalOutImpl";
	/**
	 * Property key under which the send time is stored on the traced message before the exchange
	 * is posted.
	 */
	public static final String SENT_MESSAGE_DATE = "it.eng.spagosoa.smx.sentMessageDate";

	/**
	 * class logger
	 */
	private static final Log log = LogFactory
			.getLog(AuditingExchangeASyncListener.class);

	/**
	 * JMS <i>ConnectionFactory</i> configured to access the JMS server
	 */
	private ConnectionFactory connectionFactory = null;

	/**
	 * JMS <i>Destination</i> where to post the <i>JBI exchanges</i>.
	 */
	private Destination destinationQueue = null;

	public AuditingExchangeASyncListener() {
		super();
	}

	public void debug(Object msg) {
		if (log.isDebugEnabled()) {
			log.debug(msg);
		}
	}

	/**
	 * 
	 * @return the <tt>ConnectionFactory</tt> able to connect the JMS server
	 */
	public ConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	/**
	 * The JMS server connection factory
	 * 
	 * @param connectionFactory
	 *            the factory for the JMS server connection
	 */
	public void setConnectionFactory(ConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	/**
	 * 
	 * @return the <tt>JMS Destination/Queue</tt> where the <tt>JBI exchanges</tt>
	 *         will be posted
	 */
	public Destination getDestinationQueue() {
		return destinationQueue;
	}

	/**
	 * The JMS Queue where to post the traced <tt>JBI exchanges</tt>
	 * 
	 * @param destinationQueue
	 *            Queue where the traced <tt>JBI exchanges</tt> will be posted
	 */
	public void setDestinationQueue(Destination destinationQueue) {
		this.destinationQueue = destinationQueue;
	}

	/**
	 * It is an empty method!
	 * 
	 */
	public void exchangeAccepted(ExchangeEvent exchangeEvent) {

	}

	/**
	 * The received <tt>ExchangeEvent</tt>s are traced posting the exchange on
	 * the JMS Queue.
	 * <p>
	 * Before posting, the sent date is set on the message to trace, if any:
	 * the <tt>in</tt> message for an active or done exchange, the
	 * <tt>fault</tt> for an exchange in error.
	 * </p>
	 * 
	 * @param exchangeEvent
	 *            JBI Exchange Event Context associated to the JBI Message to
	 *            trace
	 */
	public void exchangeSent(ExchangeEvent exchangeEvent) {
		// Declared outside the try so the finally block can close whatever was opened before a
		// failure.
		QueueConnection connection = null;
		QueueSession session = null;
		QueueSender producer = null;
		MessageExchange exchange = exchangeEvent
				.getExchange();
		// May be null, for example for RobustInOnly or InOptionalOut exchanges, in which case no
		// date is set but the exchange is still posted.
		NormalizedMessage normalizedMessage = retrieveMessageToTrace(exchange);
		if (normalizedMessage != null) {
			// to keep track of when the message was sent
			normalizedMessage.setProperty(SENT_MESSAGE_DATE, new Date());
		}
		try {
			debug("Creating Queue Connection.....");
			// The configured factory must be a QueueConnectionFactory and the destination a Queue;
			// otherwise the cast throws, the error is logged and nothing is posted.
			connection = ((QueueConnectionFactory) this
					.getConnectionFactory()).createQueueConnection();
			connection.start();
			debug("Queue Connection is OK....");
			debug("Creating Queue Session.......");
			session = connection.createQueueSession(false,
					QueueSession.AUTO_ACKNOWLEDGE);
			debug("Queue Session is OK.....");
			debug("Creating Queue Sender....");
			producer = session.createSender((Queue) this.getDestinationQueue());
			// Non-persistent delivery: audit messages not yet consumed can be lost if the JMS
			// server stops.
			producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			debug("Creating Queue Sender is OK....");
			debug("Creating Object Message ");
			ObjectMessage msg = session.createObjectMessage();
			debug("Setting exchange in object message....");
			// The exchange implementation must be Serializable; if it is not, the cast fails and
			// the exchange is only logged as an error.
			msg.setObject((Serializable) exchange);
			debug("Setted exchange in object message....");
			debug("Sending in queue............");
			producer.send(msg);
			debug("Send OK ");
		} catch (Exception je) {
			// Failures are logged and swallowed so auditing never interrupts the exchange being
			// sent.
			log.error( je);
		} finally {
			// Resources are closed in reverse order of creation; the connection is closed even
			// when closing the sender or the session fails.
			try {
				if (producer != null) {
					producer.close();
				}
				if (session != null) {
					session.close();
				}
			} catch (Exception je) {
				log.error( je);
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception je) {
				log.error( je);
			}
		}

	}

	/**
	 * Retrieve the message to trace (in-message or fault message)
	 * 
	 * @param exchange -
	 *            the exchange which contains exchange status and MEP
	 * @return - may be null if neither message nor fault is present in exchange
	 */
	private NormalizedMessage retrieveMessageToTrace(
			MessageExchange exchange) {

		NormalizedMessage traceMessage = null;
		// The pattern is read from the concrete class name rather than instanceof, so subclasses
		// or other implementations are not recognised.
		String mep = exchange.getClass().getName();
		System.out.println("************mep is:" + mep);
		if (mep.equals(MEP_INONLY)) {
			this.debug(" MEP is IN_ONLY ");
			// For InOnly, an ACTIVE or DONE exchange traces the in message; any other status
			// (ERROR) traces the fault, if present.
			if ((exchange.getStatus().equals(ExchangeStatus.ACTIVE))
					|| (exchange.getStatus().equals(ExchangeStatus.DONE))) {
				traceMessage = ((InOnly) exchange).getInMessage();
			} else {
				Fault fault = exchange.getFault();
				Exception error = exchange.getError();
				this.debug("retrieveMessageToTrace -> Fault = " + fault);
				log.debug("retrieveMessageToTrace ->", error);
				if (fault != null) {
					traceMessage = fault;

				} else {
					// fault is null, check error
					if (error != null) {
						// Only an error without a fault leaves nothing to trace; it is logged and
						// null is returned.
						log.error( "Error creating error message", error);

					} else {
						log
								.error( "No error to trace: both getFault and getError return null");
					}
				}
			}
		} else if (mep.equals(MEP_INOUT)) {
			this.debug(" MEP is IN_OUT ");
			if (exchange.getStatus().equals(ExchangeStatus.ACTIVE)) {
				Fault fault = exchange.getFault();
				if (fault != null) {
					this.debug(" Message is FAULT");
					traceMessage = fault;
				} else {
					// checking what is the role of endpoint
					if (exchange.getRole() == MessageExchange.Role.CONSUMER) {
						this.debug(" Role is CONSUMER ");
						traceMessage = ((InOut) exchange).getInMessage();
					} else if (exchange.getRole() == MessageExchange.Role.PROVIDER) {
						this.debug(" Role is PROVIDER ");
						traceMessage = ((InOut) exchange).getOutMessage();
					} else {
						log
								.error("retrieveMessageToTrace. Mep type=MEP_INOUT, role unknown");
					}
				}
			} else if (exchange.getStatus().equals(ExchangeStatus.DONE)) {
				// On DONE the in message is traced, not the out message.
				traceMessage = ((InOut) exchange).getInMessage();
			} else if (exchange.getStatus().equals(ExchangeStatus.ERROR)) {
				Fault fault = exchange.getFault();
				Exception error = exchange.getError();
				this.debug("retrieveMessageToTrace -> Fault = " + fault);
				log.debug("retrieveMessageToTrace ->", error);
				if (fault != null) {
					traceMessage = fault;

				} else {
					// fault is null, check error
					if (error != null) {
						log.error( "Error creating error message", error);

					} else {
						log
								.error( "No error to trace: both getFault and getError return null");
					}
				}
			} else {
				log
						.error("retrieveMessageToTrace. Mep type=MEP_INOUT, status undefined ");
			}

		} else if (mep.equals(MEP_ROBUSTINONLY)) {
			// RobustInOnly and InOptionalOut are recognised but never produce a message to trace.
			this.debug(" MEP is ROBUST_IN_ONLY ");
		} else if (mep.equals(MEP_INOPTIONALOUT)) {
			this.debug(" MEP is ROBUST IN_OPTIONAL_OUT ");
		} else {
			log
					.error("retrieveMessageToTrace. Mep type=UNDEFINED ");

		}

		return traceMessage;
	}

}
