package it.eng.spagosoa.smx.components.sync;

import it.eng.spagosoa.smx.listeners.SynchronizerFaultListener;

import java.util.concurrent.ConcurrentHashMap;

import javax.jbi.JBIException;
import javax.jbi.component.ComponentContext;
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
 * Performs synchronization of In-Out Exchange towards In-Only calls
 * 
 */
public class Synchronizer extends ComponentSupport implements MessageExchangeListener {

	private static final Log log = LogFactory.getLog(Synchronizer.class);
	/**
	 * Pending In-Out exchanges keyed by correlation id, each waiting for the In-Only reply that
	 * answers it. Null until init runs. Exchanges may arrive on several threads at once.
	 */
	private ConcurrentHashMap<String, MessageExchange> messageExchangeStore = null;

	/**
	 * @param exchange the MessageExchange.
	 * @throws MessagingException if an error occurs processing the
	 *         MessageExchange.
	 */
	public void onMessageExchange(MessageExchange exchange) throws MessagingException {
		log.debug("Synchronizer::onMessageExchange");
		log.debug("Sender: " + exchange.getProperty("org.apache.servicemix.senderEndpoint"));
		log.debug(exchange);

		// The correlation id is the only link between an In-Out and its In-Only reply. Without it
		// an active exchange is failed; a DONE or ERROR one is dropped.
		String processCorrelationId = (String) exchange.getProperty("org.apache.servicemix.correlationId");
		if (processCorrelationId == null) {
			log.warn("Process Correlation ID not present in exchange: " + exchange);
			if (exchange.getStatus().equals(ExchangeStatus.ACTIVE)) {
				fail(exchange, new MessagingException("Process Correlation ID not present in exchange"));
			}
			return;
		}

		if (isInAndOut(exchange)) {

			// EXCHANGE controlla lo stato IN ACTIVE
			if (exchange.getStatus().equals(ExchangeStatus.DONE) || exchange.getStatus().equals(ExchangeStatus.ERROR)) {
				// just ignore it. If needed, from the client side a DONE will
				// be sent.
				return;
			}
			// Only ACTIVE In-Out exchanges reach this point.
			manageInOutActive(exchange, processCorrelationId);
		} else {

			// EXCHANGE controlla lo stato IN ONLY
			if (exchange.getStatus().equals(ExchangeStatus.DONE)) {
				if (isRobustInOnly(exchange)) {
					exchange.setStatus(ExchangeStatus.DONE);
					getDeliveryChannel().send(exchange);
				}
				// nothing more to do for a DONE exchange
				return;
			}

			if (exchange.getStatus().equals(ExchangeStatus.ACTIVE)) { // active
				manageInOnlyActive(exchange, processCorrelationId);
			} else { // error
				// Reached for any status other than DONE or ACTIVE.
				manageInOnlyError(exchange, processCorrelationId);
			}
		}
	}

	private void manageInOutActive(MessageExchange exchange, String processCorrelationId) throws MessagingException {
		// Controlla di contr di riferimento e determina ruolo
		if (exchange.getRole() == MessageExchange.Role.PROVIDER) {
			log.debug("InOut exchange, Role is PROVIDER ");

		} else if (exchange.getRole() == MessageExchange.Role.CONSUMER) {
			// la risposta X inoutexchange -> anomalo salto
			log.error("InOut exchange, Role is CONSUMER. This is a response of an IN-OUT exchange.");
			return;
		}

		// per inOut: devo prelevare dall'exchange il messaggio con getInMessage
		NormalizedMessage inMessageForInOutExchange = getInMessage(exchange);

		// creo un nuovo inOnlyexchange
		InOnly exchangeToSend = getExchangeFactory().createInOnlyExchange();
		// Set in the form "service:endpoint", read from this component.
		exchangeToSend.setProperty("org.apache.servicemix.senderEndpoint", this.getService() + ":" + this.getEndpoint());
		// The In-Only carries the same correlation id so its reply can be matched back to the
		// stored In-Out.
		exchangeToSend.setProperty("org.apache.servicemix.correlationId", processCorrelationId);

		// prendi il messaggio entrante e ne fai una copia
		NormalizedMessage inMessageForInOnlyExchange = exchangeToSend.createMessage();
		exchangeToSend.setMessage(inMessageForInOnlyExchange, "in");
		// names this synchronizer, so that SynchronizerFaultListener answers here when the In-Only fails
		inMessageForInOnlyExchange.setProperty(SynchronizerFaultListener.SYNCHRONIZER_SERVICE, this.getService());
		inMessageForInOnlyExchange.setProperty(SynchronizerFaultListener.SYNCHRONIZER_ENDPOINT, this.getEndpoint());
		inMessageForInOnlyExchange.setContent(inMessageForInOutExchange.getContent());

		log.debug("Inserted message with correlation id :" + processCorrelationId + " in message store");
		// The In-Out is stored before the In-Only is sent, so the entry already exists when the
		// matching reply comes back. A second In-Out with the same correlation id replaces the
		// first.
		messageExchangeStore.put(processCorrelationId, exchange);
		// quindi lo invio all'nmr
		this.getDeliveryChannel().send(exchangeToSend);
		return;
	}

	private void manageInOnlyActive(MessageExchange exchange, String processCorrelationId) throws MessagingException {
		// Controlla di contr di riferimento e determina ruolo
		if (exchange.getRole() == MessageExchange.Role.PROVIDER) {
			log.debug("InOnly exchange, Role is PROVIDER ");

		} else if (exchange.getRole() == MessageExchange.Role.CONSUMER) {
			// la risposta X inoutexchange -> anomalo salto
			log.error("InOnly exchange, Role is CONSUMER. This is a response of an IN-ONLY exchange.");
			return;
		}

		// per inOnly: devo prelevare dall'exchange il messaggio con getInMessage
		NormalizedMessage inMessageForInOnlyExchange = getInMessage(exchange);

		log.debug("Searching message with correlation id :" + processCorrelationId + " in message store");
		// If no In-Out is pending for this id, the In-Only is left without a DONE.
		MessageExchange inOutMessageExchange = messageExchangeStore.get(processCorrelationId);
		if (inOutMessageExchange == null) {
			log.error("Unable to find In-Out Message Exchange for In-Only exchange: " + exchange);
			return;
		}
		NormalizedMessage outMessageForInOutExchange = inOutMessageExchange.createMessage();
		inOutMessageExchange.setMessage(outMessageForInOutExchange, "out");
		outMessageForInOutExchange.setContent(inMessageForInOnlyExchange.getContent());
		this.getDeliveryChannel().send(inOutMessageExchange);
		// Eliminazione dallo store dell'In-Out prelevato
		log.debug("Removed message with correlation id :" + processCorrelationId + " in message store");
		// Removing the entry means each correlation id is answered once. A later In-Only with the
		// same id finds nothing.
		messageExchangeStore.remove(processCorrelationId);

		// fine InOnly Done
		exchange.setStatus(ExchangeStatus.DONE);
		this.getDeliveryChannel().send(exchange);
		return;
	}

	private void manageInOnlyError(MessageExchange exchange, String processCorrelationId) throws MessagingException {
		// Recupero il messaggio di errore e salvalo in un outputSource
		Source outputSource = null;
		// An error takes precedence over a fault. If neither is set, the In-Out gets an out
		// message with null content.
		if (exchange.getError() != null) {
			String errorCause = exchange.getError().getMessage();
			outputSource = new StringSource(errorCause);
		} else if (exchange.getFault() != null) {
			outputSource = exchange.getFault().getContent();
		}
		log.debug("Searching message with correlation id :" + processCorrelationId + " in message store");
		MessageExchange inOutMessageExchange = messageExchangeStore.get(processCorrelationId);
		if (inOutMessageExchange == null) {
			log.error("Unable to find In-Out Message Exchange for In-Only exchange: " + exchange);
			return;
		}
		// Eliminazione dallo store dell'In-Out prelevato
		log.debug("Removed message with correlation id :" + processCorrelationId + " in message store");
		// Here the entry is removed before the reply is sent, unlike the active path.
		messageExchangeStore.remove(processCorrelationId);

		NormalizedMessage outMessageForInOutExchange = inOutMessageExchange.createMessage();
		inOutMessageExchange.setMessage(outMessageForInOutExchange, "out");
		outMessageForInOutExchange.setContent(outputSource);
		this.getDeliveryChannel().send(inOutMessageExchange);
	}

	/**
	 * Returns the exchange's implementation class name.
	 */
	public String getMep(MessageExchange exchange) {
		return exchange.getClass().getName();

	}

	@Override
	public void init(ComponentContext cc) throws JBIException {
		super.init(cc);
		// This must run before any exchange arrives, since every handler reads the store.
		messageExchangeStore = new ConcurrentHashMap<String, MessageExchange>();
	}

	protected boolean isRobustInOnly(MessageExchange exchange) {
		return exchange instanceof RobustInOnly;
	}

}
