/*
 * Receives JMS object messages that carry JBI message exchanges and records each exchange in an
 * audit database through Hibernate. For each exchange, traceExchange opens one session and
 * transaction. It uses the exchange's implementation class name as the MEP and, with the exchange
 * status, either updates a journal record found by exchange id or creates a new one. It then saves
 * a LogJournal holding the traced message as text, plus RelevantData values extracted from that
 * text by XPath rules. When a new InstanceSa was created, checkIterCorrelation links it to a new
 * or existing InstanceIter through a key built from those values. After commit, a done or fault
 * outcome updates the InstanceSa state in a second transaction on the same session. A lazily
 * loaded static prefix-to-namespace map serves every XPath evaluation, and two flags from a
 * classpath properties resource control storing and clearing serialized exchanges.
 */
package it.eng.spagosoa.smx.components.monitoring.jms;

import it.eng.spagosoa.metadb.dbutils.AuditDBUtils;
import it.eng.spagosoa.metadb.dbutils.HibernateUtil;
import it.eng.spagosoa.metadb.model.Attribute;
import it.eng.spagosoa.metadb.model.Endpoint;
import it.eng.spagosoa.metadb.model.InstanceIter;
import it.eng.spagosoa.metadb.model.InstanceSa;
import it.eng.spagosoa.metadb.model.IterType;
import it.eng.spagosoa.metadb.model.JournalInstanceService;
import it.eng.spagosoa.metadb.model.LogJournal;
import it.eng.spagosoa.metadb.model.MepState;
import it.eng.spagosoa.metadb.model.RelevantData;
import it.eng.spagosoa.metadb.model.RelevantDataInstanceSa;
import it.eng.spagosoa.metadb.model.RelevantDataInstanceSaId;
import it.eng.spagosoa.metadb.model.Rule;
import it.eng.spagosoa.metadb.model.ServiceAssembly;
import it.eng.spagosoa.metadb.model.XmlNamespace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.InOut;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.MessagingException;
import javax.jbi.messaging.NormalizedMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.jbi.jaxp.SourceTransformer;
import org.apache.servicemix.jbi.jaxp.StringSource;
import org.apache.servicemix.jms.JmsEndpoint;
import org.apache.servicemix.jms.standard.StandardConsumerProcessor;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.XPath;
import org.dom4j.xpath.DefaultXPath;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Overrides onMessage, so each JMS message reaching this consumer goes to the audit tracing below.
 */
public class MonitorStandardConsumerProcessor extends StandardConsumerProcessor{
	
	/**
	 * These names are compared with exchange.getClass().getName(), so only these exact
	 * implementation classes match; any other class falls into the undefined-MEP branches and is
	 * logged.
	 */
	public static final String MEP_INONLY = "org.apache.servicemix.jbi.messaging.InOnlyImpl";
	public static final String MEP_INOUT = "org.apache.servicemix.jbi.messaging.InOutImpl";
	public static final String MEP_ROBUSTINONLY = "org.apache.servicemix.jbi.messaging.RobustInOnlyImpl";
	public static final String MEP_INOPTIONALOUT = "org.apache.servicemix.jbi.messaging.InOptionalOutImpl";

	
	/**
	 * Outcome of handling one exchange. traceExchange checks processFault before exchangeDone
	 * after commit, and exchangeStatus is the MepState stamped on the LogJournal and used to pick
	 * the rules.
	 */
	public class NewExchangeStatus{
		boolean exchangeDone = false;
		boolean processFault = false;
		MepState exchangeStatus = null;
	}
	
	/**
	 * jis stays null when the sender or either endpoint cannot be resolved; instanceSACreated
	 * tells traceExchange to attempt iter correlation.
	 */
	public class JISCreationResult{
		JournalInstanceService jis = null;
		boolean instanceSACreated = false;
	}
	
	/**
	 * Static and shared by all processors; it stays null until a load succeeds and is then
	 * replaced only by a fully built map.
	 */
	public static Map<String, String> namespaceURI = null;

	private static final Log log = LogFactory.getLog(MonitorStandardConsumerProcessor.class);
	
	/**
	 * Defaults apply only if the configuration resource is missing or unreadable; once it loads, a
	 * key absent from it parses as false.
	 */
	private boolean storeExchangesForRestart = true;
	
	/**
	 * When true, manageDone drops the stored serialized exchange from records that complete
	 * normally.
	 */
	private boolean keepOnlyFaultedExchanges = true;
	
	/**
	 * Property key whose Date value becomes the LogJournal date and the exchange end time;
	 * messages built here for errors set it to the current time.
	 */
	public static final String SENT_MESSAGE_DATE = "it.eng.spagosoa.smx.sentMessageDate"; 

	public MonitorStandardConsumerProcessor(JmsEndpoint ep) throws Exception {
		super(ep);
		// Runs after super so both flags are settled before any message is handled.
		loadRestartConfiguration();
	}

	
	/**
	 * @see org.apache.servicemix.jms.standard.StandardConsumerProcessor#onMessage(javax.jms.Message)
	 */
	public void onMessage(Message message) {
		// Other message types are dropped with only a warning; a JMSException while extracting the
		// object is logged and not rethrown, so the listener keeps receiving.
		if(!(message instanceof ObjectMessage)){ 
			log.warn("The message is not of type ObjectMessage");
			return ; 
		}
		
		try {
			MessageExchange exchange = (MessageExchange) ((ObjectMessage)message).getObject();
			debug("traceExchange. Exchange = "+exchange);
			traceExchange(exchange);
		} catch (JMSException ex) {
			log.error("Unable to extract Exchange from message",ex);
		}
	}


	/**
	 * Skips the logger call when debug is off, but callers still build the concatenated string
	 * first.
	 */
	public void debug(final Object o){
		if(log.isDebugEnabled()) log.debug(o);
	}
	
	/**
	 * The null check runs outside the lock, while the load itself is synchronized; if the load
	 * fails the field stays null, this returns null, and the next call tries again.
	 */
	public static Map<String, String> getNamespaceURI() {
		if (namespaceURI == null) {
			initNameSpaceURI();
		}
		return namespaceURI;
	}
	
	public static synchronized void initNameSpaceURI () {
		 Session aSession = null;
		try {
			// filled before it is shared, and shared only once loaded: a failed load is tried again
			Map<String, String> loaded = new HashMap<String, String>();
			// Every XmlNamespace row is loaded; if two rows share a prefix, the later one in the
			// list wins.
			aSession = HibernateUtil.getSessionFactory().openSession();
			List<XmlNamespace> lNs = (List<XmlNamespace>)aSession.createQuery(" from it.eng.spagosoa.metadb.model.XmlNamespace").list();
			for(XmlNamespace ns : lNs) {
				loaded.put(ns.getPrefix(), ns.getValue());
			}
			namespaceURI = loaded;
			
		} catch (Throwable t) {
			// Any failure is printed and swallowed, leaving namespaceURI unchanged; the session is
			// still closed in finally.
			t.printStackTrace();
		} finally {
			if (aSession != null) {
				aSession.close();
			}
		}
	}
	
	
	private void traceExchange(MessageExchange exchange) {
		debug("============================ Exchange ["+exchange.getExchangeId() + "] Properties  ================================== ");
		debug("MEP: " + exchange.getClass().getName());
        debug("Id & status: " + exchange.getExchangeId() + " " + exchange.getStatus());
        debug("Sender: " + exchange.getProperty("org.apache.servicemix.senderEndpoint"));
        debug("Service: " + exchange.getService());
        debug("Endpoint: " + exchange.getEndpoint());
        debug("Role: " + exchange.getRole());
        debug("Interfacename: " + exchange.getInterfaceName());
        debug("Operation: " + exchange.getOperation());
        
		// One session and one transaction per exchange, so the journal record, log entry and
		// relevant data are committed together or rolled back together.
		Session aSession = null;
		Transaction tx = null;
		try {
			JournalInstanceService jis = null;
			aSession = HibernateUtil.getSessionFactory().openSession();
			tx = aSession.beginTransaction();
			debug("Retrieve the MEP from Message Exchange ");
			String mep = getMep(exchange);
			debug("MEP Retrieved [" + mep + "]");
			// For the first exchange of a transition, the lookup is skipped and a fresh record is
			// always created; otherwise the record made for the same exchange id is reused.
			if (!firstExchangeForTransition(exchange, mep)) {
				debug("Search Journal Instance Service if exist a record with exchangeID = " + exchange.getExchangeId());
				jis = AuditDBUtils.getJournalInstanceServiceByMsgExchangeId(aSession, exchange.getExchangeId());
			} 
			NewExchangeStatus newExchangeStatus = null;
			boolean instanceSACreated = false;
			if (jis != null) {
				debug(" FOUND JIS -> Updating... ");
				newExchangeStatus = manageExistingMessageExchange(exchange, jis, mep, aSession);
				debug(" JIS Updated ");
			}else {
				//jis == null.-> nuova transazione
				//il messaggio non e' relativo ad un servizio della eNT
				//oppure
				//il messaggio è una RISPOSTA del servizio EXTERNAL, 
				//sostanzialmente in un processo disegnato in BAM che utilizza un servizio esterno, non e' importante tracciare la risposta
				//invece la richiesta deve essere tracciata, quindi si usa la richiesta per creare la JIS anche se si sta processando la risposta
				debug(" JIS NOT FOUND -> Creating a new one.... ");
				JISCreationResult jisCreationResult = createMessageExchange(exchange, mep, aSession);
				jis = jisCreationResult.jis;
				instanceSACreated = jisCreationResult.instanceSACreated;
				debug((instanceSACreated) ?  " Created a new InstanceSA" : "");
				newExchangeStatus = new NewExchangeStatus();
				// With no record, nothing is saved for this exchange, but the empty transaction is
				// still committed.
				if (jis != null) {
					newExchangeStatus.exchangeStatus = jis.getMepState();
				}
			}
			
			if (jis != null) {
				aSession.save(jis);
				
				// The message is chosen by the same MEP and status rules that
				// manageExistingMessageExchange used for the end date.
				NormalizedMessage messageToTrace = retrieveMessageToTrace(exchange, mep);
				if (messageToTrace !=  null ){
					// Tracing errors are contained here, so the journal record still commits even
					// when the log entry or rule extraction fails.
					try {
						LogJournal messageInfo = traceMessage(messageToTrace, jis, newExchangeStatus.exchangeStatus, aSession);
						List<RelevantData> savedRelevantData = traceRelevantData(messageInfo, aSession);
						// Correlation runs only when this exchange created the InstanceSa and at
						// least one rule produced a saved value, since the iter key is built from
						// those values.
						if (instanceSACreated && savedRelevantData.size() > 0) {
							checkIterCorrelation(messageInfo, savedRelevantData, aSession); 
						} 
					}catch(Exception ex){
						log.error(" Exception during tracing of message ", ex);
						log.error(" Exception during tracing of message " + messageToTrace);
					}
					
				}
			}
			// The main transaction commits first; manageFault and manageDone then start their own
			// transaction on the still-open session, and a fault takes precedence over done.
			aSession.flush();
			tx.commit();
			if(newExchangeStatus.processFault){
				manageFault(jis,aSession);
			} else if ( newExchangeStatus.exchangeDone){
				manageDone(jis,aSession);
			} 
		}catch(Exception e){
			log.error("traceExchange ",e);
			tx.rollback();
		}finally{
			if ( aSession != null){
				aSession.close();
			}
		}
	}


	/**
	 * Returns true only for InOnly in ACTIVE status, or InOut in ACTIVE status seen in the
	 * CONSUMER role. For example, an InOut reply in ACTIVE status with the PROVIDER role returns
	 * false, so its record is looked up by exchange id. Robust and optional-out patterns always
	 * return false.
	 */
	private boolean firstExchangeForTransition(MessageExchange exchange, String mep) {
		boolean firstExchangeForTransition = false;
		if (mep.equals(MEP_INONLY)) {
			debug(" MEP is IN_ONLY ");
			//caso IN ONLY attive il messaggio e' il primo
			firstExchangeForTransition = exchange.getStatus().equals(ExchangeStatus.ACTIVE);
		} else if (mep.equals(MEP_INOUT)) {//MEP_INOUT
			debug(" MEP is IN_OUT ");
			if (exchange.getStatus().equals(ExchangeStatus.ACTIVE)) {
				firstExchangeForTransition = (exchange.getRole() == MessageExchange.Role.CONSUMER);
			}
		} else if ( mep.equals(MEP_ROBUSTINONLY)) {//MEP_ROBUSTINONLY
			debug(" MEP is ROBUST_IN_ONLY ");
		}else if (mep.equals(MEP_INOPTIONALOUT)) {//MEP_INOPTIONALOUT
			debug(" MEP is ROBUST IN_OPTIONAL_OUT ");
		}else{
			log.error("firstExchangeForTransition. Mep type=UNDEFINED ");
		}
		return firstExchangeForTransition;
	}

	/**
	 * Moves a running instance to faulted; an instance whose state is not 0 is left unchanged, and
	 * no transaction is begun.
	 */
	private void manageFault(JournalInstanceService jis,Session aSession){
		Transaction finalTx = null;
		try {
			InstanceSa serviceAssemblyInstance = jis.getInstanceSa();
			// state 0 = running, 2 = faulted
			if(serviceAssemblyInstance.getState() == 0 ){
				//TRANSAZIONE FINALE
				finalTx = aSession.beginTransaction();
				// A single faulted exchange is enough to mark the whole assembly instance as
				// faulted.
				serviceAssemblyInstance.setState(2);
				aSession.save(serviceAssemblyInstance);
				aSession.flush();
				finalTx.commit();
			}
		}catch(Exception ex){
			log.error("manageFault ",ex);
			log.error("manageFault, JournalInstanceService = " + jis);
			finalTx.rollback();
		}
	}
	
	/**
	 * Clearing the serialized exchange and the possible state change to done share one
	 * transaction.
	 */
	private void manageDone(JournalInstanceService jis,Session aSession){
		Transaction finalTx = null;
		try {

			InstanceSa serviceAssemblyInstance = jis.getInstanceSa();

			//TRANSAZIONE FINALE
			finalTx = aSession.beginTransaction();
			if ( keepOnlyFaultedExchanges == true){
				// Completed exchanges no longer need their stored copy, so it is removed and only
				// faulted ones keep theirs.
				jis.setMessageExchange(null);
				aSession.save(jis);
			}
			// state 0 = running, 1 = done
			if(serviceAssemblyInstance.getState() == 0 ){
				// The instance becomes done only when this query reports zero records for it, so
				// the last exchange to finish closes it.
				long counter = AuditDBUtils.getJournalInstanceServiceNotDone(aSession, serviceAssemblyInstance);
				if (counter == 0){
					serviceAssemblyInstance.setState(1);
					aSession.save(serviceAssemblyInstance);
				}
			}
			aSession.flush();
			finalTx.commit();
		}catch(Exception ex){
			log.error("manageDone ",ex);
			log.error("manageDone, JournalInstanceService = " + jis);
			finalTx.rollback();
		}
	}
	
	/**
	 * Picks the message that represents the current step, or returns null. For InOnly, it takes
	 * the in message for ACTIVE or DONE; otherwise the fault, or else a new message built from the
	 * error. For InOut in ACTIVE status, it takes the fault first, then the in message for a
	 * consumer or the out message for a provider. DONE yields the in message, and ERROR yields the
	 * fault or a built XML fault. Robust and optional-out patterns always yield null.
	 */
	private NormalizedMessage retrieveMessageToTrace(MessageExchange exchange, String mep){
		NormalizedMessage o = null;
		if (mep.equals(MEP_INONLY)) {
			debug(" MEP is IN_ONLY ");
			
			if ( exchange.getStatus().equals(ExchangeStatus.ACTIVE) || exchange.getStatus().equals(ExchangeStatus.DONE)) {
				o = ((InOnly)exchange).getInMessage();
			} else {
				// an error occurred somewhere and a fault has been sent
				Fault faultDetail = exchange.getFault();
				// In a non-active, non-done InOnly exchange, a fault is preferred over the error;
				// with neither, null is returned and nothing is logged to the journal.
				Exception ex = exchange.getError();
				debug("retrieveMessageToTrace -> Fault = " + faultDetail);
				log.debug("retrieveMessageToTrace ->", ex);
				if(faultDetail != null) {
					o = faultDetail;
					
				} else if(ex != null) {
					try {
						NormalizedMessage errorMessage = exchange.createMessage();
						// The content is the bare error text, or the exception's toString when it
						// has no message, and it is dated now because no sent date exists.
						errorMessage.setContent(new StringSource(ex.getMessage() != null ? ex.getMessage() : ex.toString()));
						errorMessage.setProperty(MonitorStandardConsumerProcessor.SENT_MESSAGE_DATE, new Date());
						o = errorMessage;
					} catch (MessagingException mex) {
						log.error("Error creating error message", mex);
					}
 					
				} else {
					log.error("No error to trace: both getFault and getError return null");
				}
				
			}
		}else if (mep.equals(MEP_INOUT)) {
			debug(" MEP is IN_OUT ");
			if ( exchange.getStatus().equals(ExchangeStatus.ACTIVE)) {
				Fault faultDetail = exchange.getFault();
				
				if(faultDetail != null){
					//l'exchange rappresenta un FAULT
					debug(" Message is FAULT");
					o = faultDetail;
				}else if ( exchange.getRole() == MessageExchange.Role.CONSUMER) {
					debug(" Role is CONSUMER ");
					o = ((InOut)exchange).getInMessage();
				} else if (exchange.getRole() == MessageExchange.Role.PROVIDER) {
					debug(" Role is PROVIDER ");
					o = ((InOut)exchange).getOutMessage();
				}else{
					//errore non si sa come recuperare il messaggio
					log.error("retrieveMessageToTrace. Mep type=MEP_INOUT, role unknown");
				}
			} else if (exchange.getStatus().equals(ExchangeStatus.DONE)) {
			
				o = ((InOut)exchange).getInMessage();
			} else if (exchange.getStatus().equals(ExchangeStatus.ERROR)){
				Fault faultDetail = exchange.getFault();
				Exception ex = exchange.getError();
				debug("retrieveMessageToTrace -> Fault = " + faultDetail);
				log.debug("retrieveMessageToTrace ->", ex);
				if(faultDetail != null) {
					o = faultDetail;
					
				} else if(ex != null) {
					try {
						StringBuffer sb = new StringBuffer();
						// Wraps the error as one empty element so the stored log is XML. Ampersand
						// is replaced first so the entities added next are not escaped twice, and
						// String.valueOf turns a null message into "null". Example: a<b & "c"
						// becomes <MESSAGE SENT="FALSE" ERROR="a&lt;b &amp; &quot;c&quot;"/>.
						sb.append("<MESSAGE SENT=\"FALSE\" ERROR=\"");
						sb.append(String.valueOf(ex.getMessage()).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"));
						sb.append("\"/>");
						
						Fault fault = exchange.createFault();
						fault.setContent(new StringSource(sb.toString()));
						fault.setProperty(MonitorStandardConsumerProcessor.SENT_MESSAGE_DATE, new Date());
						o = fault;
					} catch (MessagingException mex) {
						log.error("Error creating error message", mex);
					}
 					
				} else {
					log.error("No error to trace: both getFault and getError return null");
				}
			
			
				
			}else{
				//errore mep in uno stato non contemplato
				log.error("retrieveMessageToTrace. Mep type=MEP_INOUT, status undefined ");
			}
		}else if (mep.equals(MEP_ROBUSTINONLY)) {
			debug(" MEP is ROBUST_IN_ONLY ");
		}else if (mep.equals(MEP_INOPTIONALOUT)) {
			debug(" MEP is ROBUST IN_OPTIONAL_OUT ");
		}else {
			log.error("retrieveMessageToTrace. Mep type=UNDEFINED ");
		}
		
		return o;
	}
	
	
	private JISCreationResult createMessageExchange(MessageExchange exchange, String mep, Session aSession)  {
		debug("createMessageExchange:: START");
		JISCreationResult result = new JISCreationResult();
		
		// An existing InstanceSa with this correlation id is reused, so all exchanges of one
		// correlated flow share one instance.
		String correlationID = (String)exchange.getProperty("org.apache.servicemix.correlationId");
		debug("createMessageExchange:: Correlation ID [" + correlationID + "]");
		
		InstanceSa serviceAssemblyInstance = AuditDBUtils.getInstanceSaByIdCorrelation(aSession, correlationID);
		
		Endpoint sourceEndPoint = null;
		Endpoint targetEndPoint = null;
		String sourceServiceEndpointName = (String)exchange.getProperty("org.apache.servicemix.senderEndpoint");
		debug("createMessageExchange -> Sender Endpoint [" + sourceServiceEndpointName + "]");
		
		if ( sourceServiceEndpointName == null) {
			log.error("createMessageExchange -> No configured Sender endpoint for exchange:" + exchange);
			return result;
		}
			// The sender property is parsed in {namespace}local form, and the local part is cut
			// after its first colon. Example: {urn:x}svc:ep gives namespace urn:x and name ep;
			// with no colon, indexOf gives -1, the cut starts at 0, and the name is kept whole.
			QName sourceServiceQName = QName.valueOf(sourceServiceEndpointName);
			String sourceServiceName = sourceServiceQName.getLocalPart();
			sourceServiceName = sourceServiceName.substring(sourceServiceName.indexOf(':')+1);
			
			// cerco l'endpoint sorgente. 
			sourceEndPoint = AuditDBUtils.getEndpointByName(aSession, sourceServiceQName.getNamespaceURI(), sourceServiceName);
			// Returning here with jis null means exchanges from senders unknown to the database
			// are not journaled.
			if(sourceEndPoint==null){
				//if the sourceEndPoint is in ERROR .... or if the sourceEndPoint belongs to an external source..
				debug("Process not registered on database, sourceEndPoint "+sourceEndPoint+" not found");
				return result;
			}
		
		// cerco eventuali mapping sulla target endpoint
		QName targetServiceName = exchange.getService();
		// The target is matched on the exchange's service QName as is, without the colon cut
		// applied to the sender.
		targetEndPoint = AuditDBUtils.getEndpointByName(aSession, targetServiceName.getNamespaceURI(), targetServiceName.getLocalPart());
		debug("createMessageExchange -> Target Endpoint [" + targetEndPoint + "]");
		if(targetEndPoint==null){
			debug("Process not registered on database, targetEndPoint "+targetEndPoint+" not found");
			debug("targetServiceName.getNamespaceURI(): " + targetServiceName.getNamespaceURI());
			debug("targetServiceName.getLocalPart(): " + targetServiceName.getLocalPart());
			return result;
		}
		
		
		
		// A new InstanceSa is created only after both endpoints resolve, so unknown processes
		// leave no instance rows. It is attached to the target endpoint's service assembly.
		if ( serviceAssemblyInstance == null) {
			result.instanceSACreated = true;
			serviceAssemblyInstance = createServiceAssemblyInstance(targetEndPoint.getServiceAssembly(), correlationID, aSession);
		}
		

		JournalInstanceService jis = new JournalInstanceService();
		jis.setInstanceSa(serviceAssemblyInstance);
		jis.setIdMsgExchange(exchange.getExchangeId());
		
		// The datestamp may be a Calendar or a Date; any other type or null leaves the start time
		// unset.
		Object date = exchange.getProperty("org.apache.servicemix.datestamp");
		if(date instanceof Calendar) {
			jis.setExchangeStart(((Calendar)date).getTime());
		} else if(date instanceof Date) {
			jis.setExchangeStart((Date)date);
		}
		
		MepState mepState = null;
		
		//caso IN ONLY
		if (mep.equals(MEP_INONLY)) {
			//caso IN ONLY attive il messaggio e' il primo
			mepState = aSession.get(MepState.class, 0);
		} else if ( mep.equals(MEP_ROBUSTINONLY)) { 
			// The initial MepState is loaded by a fixed id per pattern; an unrecognized MEP leaves
			// it null.
			mepState = aSession.get(MepState.class, 6);
		}else if (mep.equals(MEP_INOUT)) {//MEP_INOUT
			mepState = aSession.get(MepState.class, 2);
		}else if (mep.equals(MEP_INOPTIONALOUT)) {//MEP_INOPTIONALOUT
			mepState = aSession.get(MepState.class, 10);
		}
		jis.setMepState(mepState);
		
		
		jis.setEndpointByIdEndpointSource(sourceEndPoint);
		jis.setEndpointByIdEndpointTarget(targetEndPoint);
		// If serialization fails, a null byte array is stored instead of an error.
		if ( storeExchangesForRestart == true){
			jis.setMessageExchange(serializeExchange (exchange));
		}
			
		result.jis = jis;
		return result;
	}
	
	
	/**
	 * Uses plain Java serialization of the whole exchange; any exception is logged and null is
	 * returned.
	 */
	private byte[] serializeExchange (MessageExchange exchange ){
		byte[] buf  = null;
		try {
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);   
			out.writeObject(exchange);
			out.close();   
			buf  = bos.toByteArray();
		} catch(Exception ex) {
			log.error("Error serializing exchange " + exchange, ex);
		}
		
		return buf;
	}
	
	
	
	

	/**
	 * Updates the found record from the exchange status and reports what traceExchange must do
	 * next. The end time comes from the traced message's sent-date property, or the current time
	 * when no message could be chosen.
	 */
	private NewExchangeStatus manageExistingMessageExchange(MessageExchange exchange, JournalInstanceService jis, String mep, Session aSession) {
		NewExchangeStatus newExchangeStatus = new NewExchangeStatus();
		
		MepState mepState = null;
		NormalizedMessage message = retrieveMessageToTrace(exchange,mep);
		Date sentMessage = (message != null) ? (Date)message.getProperty(MonitorStandardConsumerProcessor.SENT_MESSAGE_DATE) : new Date();
		
		if (mep.equals(MEP_INONLY)) {
			
			// For InOnly, DONE without an error sets MepState id 1 and reports done; any other
			// status, or DONE with an error, sets id 17 and reports a fault. Both set the end
			// time.
			if (exchange.getStatus().equals(ExchangeStatus.DONE) && exchange.getError() == null) {
				mepState = aSession.get(MepState.class, 1);
				jis.setMepState(mepState);
				newExchangeStatus.exchangeDone = true;
			} else {
				mepState = aSession.get(MepState.class, 17);
				jis.setMepState(mepState);
				newExchangeStatus.processFault = true;
			}
			
			jis.setExchangeEnd(sentMessage);
			newExchangeStatus.exchangeStatus = jis.getMepState();
		} else if (mep.equals(MEP_INOUT)) {
			
			// For InOut, ACTIVE without a fault is the normal reply: it sets id 3 and leaves the
			// end time open. ACTIVE with a fault sets id 4 and closes it. DONE reports done, and
			// any other status sets id 4 and reports a fault.
			Fault fault = exchange.getFault();
			if (exchange.getStatus().equals(ExchangeStatus.ACTIVE)) {
				if (fault == null) {
					NormalizedMessage outMessage = ((InOut) exchange).getOutMessage();
					if(outMessage ==null)
						log.error("Both Out and Fault messages empty");
					mepState = aSession.get(MepState.class, 3);
				} else {
					jis.setExchangeEnd(sentMessage);
					mepState = aSession.get(MepState.class, 4);
				}
				jis.setMepState(mepState);
				newExchangeStatus.exchangeStatus = jis.getMepState();
			} else if (exchange.getStatus().equals(ExchangeStatus.DONE)) {
				if (fault == null) {
					mepState = aSession.get(MepState.class, 5);
					jis.setMepState(mepState);
				}
				
				// The reported state is id 5 even when a fault kept the record's earlier state, so
				// the log entry and rule selection use id 5.
				newExchangeStatus.exchangeStatus = aSession.get(MepState.class, 5);
				newExchangeStatus.exchangeDone = true;
				jis.setExchangeEnd(sentMessage);
			} else {
				mepState = aSession.get(MepState.class, 4);
				jis.setMepState(mepState);
				
				jis.setExchangeEnd(sentMessage);
				newExchangeStatus.exchangeStatus = jis.getMepState();
				newExchangeStatus.processFault = true;
			}
		}else if ( mep.equals(MEP_ROBUSTINONLY)) {
			// not handled
		}else if (mep.equals(MEP_INOPTIONALOUT)) {
			// not handled
		}
		else {
			log.error("MEP not supported: " + mep);
		}
		
		return newExchangeStatus;
	}
	
	public String getMep (MessageExchange exchange) {
		
		// Returns the runtime class name, so a subclass or another implementation yields a name
		// matching none of the MEP constants.
		return exchange.getClass().getName();
	}
	
	private LogJournal traceMessage(NormalizedMessage message, JournalInstanceService journalInstanceService, MepState exchangeState, Session aSession) throws Exception {
		
		SourceTransformer sourceTransformer = new SourceTransformer();
    	// The content is turned into a string and then set back as a StringSource, so it can still
    	// be read after this call.
    	String xmlMessage = sourceTransformer.contentToString(message);
    	
    	LogJournal messageInfo = new LogJournal();
    	messageInfo.setJournalInstanceService(journalInstanceService);
    	messageInfo.setMepState(exchangeState);
    			
    	// The log date is the message's own sent-date property, not the time of tracing.
    	messageInfo.setDatelog((Date)message.getProperty(MonitorStandardConsumerProcessor.SENT_MESSAGE_DATE));

    	message.setContent( (xmlMessage != null) ? new StringSource(xmlMessage) : null);
    	messageInfo.setLog(xmlMessage);
    	
    	aSession.save(messageInfo);
		
		return messageInfo;
	}
	
	
	
	/**
	 * Applies each rule defined for the target endpoint and this MepState to the logged text. It
	 * saves one RelevantData per rule, even when the value is empty, and links each one to the
	 * InstanceSa. The returned list feeds iter-key computation. Any parse or XPath exception
	 * propagates to traceExchange's inner catch.
	 */
	private List<RelevantData> traceRelevantData(LogJournal messageInfo, Session aSession) throws Exception {

		List<RelevantData> result = new ArrayList<RelevantData>();
		JournalInstanceService jis = messageInfo.getJournalInstanceService();
		Endpoint targetEndpoint = jis.getEndpointByIdEndpointTarget();
		
		// Ottieni le rules associate all'endpoint
		debug("traceRelevantData -> Get Rules For Enpoint ID [" +targetEndpoint.getIdEndpoint() + "] name [" + targetEndpoint.getName() + "]" );
		Collection<Rule> rules = AuditDBUtils.getRulesByEndpoint(aSession, targetEndpoint, messageInfo.getMepState());
		debug("traceRelevantData -> Found ["+ rules.size() +"] rules for Endpoint with id ["+ targetEndpoint.getIdEndpoint() +"] and name [" + targetEndpoint.getName() + "]");
		
		// The stored log is parsed again for every rule; a null or non-XML log makes parsing
		// throw.
		for (Rule currentRule : rules) {
			// applica xpath alla rule
			Document document = DocumentHelper.parseText(messageInfo.getLog());
			
			
			
			XPath xPathExpression = new DefaultXPath(currentRule.getExpr());
			xPathExpression.setNamespaceURIs(MonitorStandardConsumerProcessor.getNamespaceURI());
			// valueOf returns the XPath string value, so a rule that matches nothing gives an
			// empty string, which is warned about and still saved.
			String extractedData = xPathExpression.valueOf(document);
			debug("-> Applying Rule id[" + currentRule.getIdRule() + "] Xpath -> " + currentRule.getExpr());
			debug("-> To message " + messageInfo.getLog());
			if ( extractedData == null || extractedData.trim().length() == 0) {
				log.warn("->Rule [" + currentRule.getExpr() + "] Have Produced No Data");
			}
			debug("-> Rule [" + currentRule.getExpr() + "] extract Extracted Data [" + extractedData + "]");
			
			// creo RelevantData dopo aver applicato l'espressione
			RelevantData relevantData = new RelevantData();
			relevantData.setLogJournal(messageInfo);
			relevantData.setValue(extractedData);
			relevantData.setAttribute(currentRule.getAttribute());
			
			aSession.save(relevantData);
			// The flush makes the generated RelevantData id available for the composite join key
			// built just below.
			aSession.flush();
			
			// imposta la relazione n a n con la tabella del servicesassembly e del relevantdata
			InstanceSa instanceSA = jis.getInstanceSa();
			RelevantDataInstanceSa relevantDataInstanceSa = 
				new RelevantDataInstanceSa(new RelevantDataInstanceSaId(instanceSA.getIdInstanceSa(), relevantData.getIdRelevantData()), relevantData, instanceSA);
	    	aSession.save(relevantDataInstanceSa);
	    	result.add(relevantData);
	    	
		}
		
		return result;
	}
	
	private InstanceSa createServiceAssemblyInstance( ServiceAssembly serviceAssembly, String correlationID, Session aSession){
		InstanceSa serviceAssemblyInstance = new InstanceSa();
		serviceAssemblyInstance.setServiceAssembly(serviceAssembly);
		
		serviceAssemblyInstance.setStartdate(new Date());
		serviceAssemblyInstance.setEnddate(new Date());
		
		serviceAssemblyInstance.setIdCorrelation(correlationID);
		
		// state 0 = running
		serviceAssemblyInstance.setState(0);
		
		// save returns the generated key, expected to be a Long, and the instance is then fetched
		// again by that id. Start and end are both set to the creation time.
		Long idServiceAssemblySaved = (Long) aSession.save(serviceAssemblyInstance);
		serviceAssemblyInstance = aSession.get(InstanceSa.class, idServiceAssemblySaved);
		return serviceAssemblyInstance;
	}
	
	public void checkIterCorrelation(LogJournal messageInfo, List<RelevantData> savedRelevantData, Session aSession) throws Exception {
		
		// non ho instance iter, significa che devo creare nuovi componenti itertype ecc
		
		JournalInstanceService jis = messageInfo.getJournalInstanceService();
		// Selects the iter type this new instance belongs to. A single candidate is taken without
		// checking its rule; among several, the first whose boolean rule holds on the message
		// wins. With none, nothing is linked.
		InstanceSa instanceSA = jis.getInstanceSa();
		ServiceAssembly serviceAssembly = instanceSA.getServiceAssembly();
		 
		List<IterType> candidateIterTypes = AuditDBUtils.getCandidateIterTypesForServiceAssembly(serviceAssembly, aSession);
		String saName = instanceSA.getServiceAssembly().getName();
		debug("checkIterTypeCorrelation -> Get the list of the iter types that the [" + saName + "] belongs to");
		IterType theIterType= null;
		if (candidateIterTypes.size() > 0) {
			if ( candidateIterTypes.size() == 1) {
				debug("checkIterTypeCorrelation -> Process [" + saName + "] have only one iter type as candidate iter");
				theIterType = candidateIterTypes.get(0);
				debug("checkIterTypeCorrelation -> There's no need to apply rules the iter type is [" + theIterType.getName()  +"]");
			} else {
				for(IterType i : candidateIterTypes) {
					debug("checkIterTypeCorrelation -> Process [" + saName + "] is part of Iter Type [" + i.getName() + "]");
					if (theIterType == null) {
						if (belongsToIterType(messageInfo, i)) {
							theIterType = i;
							break;
						}
					}
				}	
			}
		} else {
			debug("checkIterTypeCorrelation -> Process [" + saName + "] have no candidate iter");
		}
		
		// iterType sara' effettivamente valorizzato solo se ho trovato il tipo del tipo di iterTier al quale questo siA appartiene
		if (theIterType != null) {
			debug("checkIterTypeCorrelation -> Found the Iter Type ["+theIterType.getName() + "]");	
			// va applicato il controllo per verificare che sia il primo servicesassembly definito nell'iter type (per come e' fatto sotto riga insieme ad esso c'e' un controllo di nullita'
			if (AuditDBUtils.isFirstServiceAssemblyInIterType(serviceAssembly, theIterType, aSession)) {
				// The first assembly of an iter type opens a new iter instance; later assemblies
				// must join one already keyed by the same relevant data values.
				debug("checkIterTypeCorrelation -> Process[" + serviceAssembly.getName() +"] is the first in Iter Type [" +theIterType.getName()+"] Defnition");
				debug("checkIterTypeCorrelation -> Try to create a new Iter Instance...");
				newIterInstance(instanceSA, theIterType, savedRelevantData, aSession);
				debug("checkIterTypeCorrelation -> Iter type created...");
			}
			else {
				debug("checkIterTypeCorrelation -> Process[" + serviceAssembly.getName() +"] is the first in Iter Type [" +theIterType.getName()+"] Defnition");
				debug("checkIterTypeCorrelation -> Try to Relate this instance to another iter instance...");
				existingIterInstance(instanceSA, theIterType, savedRelevantData, aSession);
				debug("checkIterTypeCorrelation -> Iter type correlation finished");
			}
		} else {
			debug("checkIterTypeCorrelation -> Iter Type not found");
		}
	}
	
	/**
	 * Evaluates the iter type's rule as a boolean XPath on the logged message. Any exception, such
	 * as a missing rule or an unparsable log, yields false, so the next candidate is tried.
	 */
	public boolean belongsToIterType(LogJournal messageInfo, IterType iterType) {
			boolean result = false;
			try {
				String booleanXPathExpression = iterType.getRule().getExpr();
				debug("belongsToIterType -> Verify if the rule [" + booleanXPathExpression + "] applies to the message");
				debug(messageInfo.getLog());
				Document document = DocumentHelper.parseText(messageInfo.getLog());
				XPath xPathExpression = new DefaultXPath(booleanXPathExpression);
				xPathExpression.setNamespaceURIs(MonitorStandardConsumerProcessor.getNamespaceURI());
				result = xPathExpression.booleanValueOf(document);
				debug("belongsToIterType -> Rule [" + booleanXPathExpression + "]" + ((result) ?  "Is Verified" : "Is Not Verified"));
			} catch (Exception ex) {
				log.error("belongsToIterType -> Exception occured ", ex);
				result = false;
			}
			
			return result;
	}
	
	
	// utilizzo correlazione
	private void newIterInstance(InstanceSa instanceSA, IterType iterType, List<RelevantData> savedRelevantDataList, Session aSession) {
		// A new iter instance starts with this single InstanceSa, and the InstanceSa is pointed
		// back at it.
		InstanceIter iterInstance = new InstanceIter(); 
		
		Set<InstanceSa> processInstances = new LinkedHashSet<InstanceSa>(1);
		processInstances.add(instanceSA);
		
		iterInstance.setInstanceSas(processInstances);
		iterInstance.setIterType(iterType);
		
		String uniqueIterInstanceKey = computeUniqueIterInstanceKey(iterType, savedRelevantDataList, aSession);
		// Without a complete key no iter instance is saved, and the InstanceSa remains unlinked.
		if(uniqueIterInstanceKey == null) {
			log.error("newIterInstance - > Cannot Create Iter Instance");
			return;
		}
		iterInstance.setUniqueIterInstanceKey(uniqueIterInstanceKey);
		
		aSession.save(iterInstance);
		instanceSA.setInstanceIter(iterInstance);
		aSession.save(instanceSA);
	}
	
	/**
	 * Builds the key by concatenating, in the attribute order returned for the iter type, one
	 * [id:value] pair per attribute taken from the saved values. Example: attributes 3 and 7 with
	 * values A1 and 42 give [3:A1][7:42]. A missing value for any attribute, or an iter type with
	 * no attributes, gives null. Creation and lookup rely on the same order to produce matching
	 * keys.
	 */
	private String computeUniqueIterInstanceKey(IterType iterType, List<RelevantData> savedRelevantDataList, Session aSession) {
		List<Attribute> attributesForIter = AuditDBUtils.getAttributeForIterType(iterType, aSession);
		StringBuffer sb = new StringBuffer();
		boolean found = false;
		for (Attribute attribute : attributesForIter) {
			found = false;
			for (RelevantData rd : savedRelevantDataList) {
				if (rd.getAttribute().getIdAttribute() == attribute.getIdAttribute()) {
					sb.append("[").append(attribute.getIdAttribute()).append(":").append(rd.getValue()).append("]");
					found = true;
					break;
				}
			}
			if (!found)
				return null;
		}
		return (sb.length() > 0) ? sb.toString() : null;
	}
	
	private void existingIterInstance(InstanceSa instanceSA, IterType iterType, List<RelevantData> savedRelevantDataList, Session aSession) throws Exception {
		String iterInstanceKey = computeUniqueIterInstanceKey(iterType, savedRelevantDataList, aSession);
		if(iterInstanceKey == null) {
			log.error("existingIterInstance -> This instance sa doe not belong to iter instance ");
			return;
		}
		// Joins the iter instance stored under the same key and iter type; if none exists, the
		// InstanceSa stays unlinked.
		InstanceIter instanceIter = AuditDBUtils.getInstanceIterByUniqueKey(iterInstanceKey, iterType, aSession);
		if (instanceIter == null) {
			log.error("existingIterInstance -> This instance sa doe not belong to iter instance ");
			return;
		}
		instanceSA.setInstanceIter(instanceIter);
		aSession.save(instanceSA);
	}
	
	

	/**
	 * Reads both flags from a classpath properties file. If the resource is missing or cannot be
	 * read, the field defaults stay as they are.
	 */
	protected void loadRestartConfiguration() {
		String uri = "META-INF/monitorConfiguration";
		try {
			InputStream in = loadResource(uri);
			if (in == null) {
				log.error("Could not find resource: " + uri);
				return;
			}
			Properties props = new Properties();
			try {
				props.load(in);
			} finally {
				in.close();
			}
			// parseBoolean yields false for a missing key or any text other than true, ignoring
			// case.
			this.storeExchangesForRestart =  Boolean.parseBoolean(props.getProperty("storeExchangesForRestart"));
			this.keepOnlyFaultedExchanges =  Boolean.parseBoolean(props.getProperty("keepOnlyFaultedExchanges"));
			
		} catch (IOException e) {
			log.error("Could not find resource: " + uri);
		}
	}

	
	
	protected InputStream loadResource(String uri) {
		// Tries the thread context class loader first and then this class's own loader; null is
		// returned when neither finds the resource, and the caller closes the stream.
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(uri);
        if (in == null) {
            in = getClass().getClassLoader().getResourceAsStream(uri);
            if (in == null) {
                debug("Could not find resource: " + uri);
            }
        }
        return in;
	}
	
	
}
