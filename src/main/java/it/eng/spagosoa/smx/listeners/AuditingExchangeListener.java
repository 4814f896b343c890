/*
 * Writes JBI message exchanges sent through ServiceMix to a Hibernate-backed audit database.
 * exchangeSent passes each event to traceExchange. In one session and transaction, traceExchange
 * finds the JournalInstanceService by exchange id and advances its MEP state, or creates one
 * linked to the source and target endpoints and to an InstanceSa matched or created by correlation
 * id. It then stores the selected message as a LogJournal, applies the target endpoint's XPath
 * rules to save RelevantData, and tries to link a newly created InstanceSa to an InstanceIter
 * keyed by those values. After the commit, separate transactions on the same session mark the
 * InstanceSa as faulted or done.
 */
package it.eng.spagosoa.smx.listeners;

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
import it.eng.spagosoa.smx.listeners.feeders.DataFeederFactory;
import it.eng.spagosoa.smx.listeners.feeders.IDataFeeder;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.InOut;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;
import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.jbi.event.ExchangeEvent;
import org.apache.servicemix.jbi.event.ExchangeListener;
import org.apache.servicemix.jbi.jaxp.SourceTransformer;
import org.apache.servicemix.jbi.jaxp.StringSource;
import org.dom4j.Document;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.dom4j.xpath.DefaultXPath;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AuditingExchangeListener implements ExchangeListener {
	private static final Log log=LogFactory.getLog(AuditingExchangeListener.class);
	/**
	 * getMep returns the concrete exchange class name, and each branch compares it with these
	 * strings exactly, so any other implementation class falls through to the undefined or
	 * do-nothing branches.
	 */
	public static final String MEP_INONLY = "org.apache.servicemix.jbi.messaging.InOnlyImpl";
	public static final String MEP_INOUT = "org.apache.servicemix.jbi.messaging.InOutImpl";
	public static final String MEP_ROBUSTINONLY = "org.apache.servicemix.jbi.messaging.RobustInOnlyImpl";
	public static final String MEP_INOPTIONALOUT = "org.apache.servicemix.jbi.messaging.InOptionalOutImpl";
		
	/**
	 * Shared by all listeners and filled lazily by initNameSpaceURI; it stays null until a load
	 * succeeds and is then replaced as a whole map, never edited in place.
	 */
	public static Map<String,String> namespaceURI=null;
	
	/**
	 * Outcome flags set only by manageExistingMessageExchange; traceExchange tests processFault
	 * before exchangeDone, and a new exchange keeps both false.
	 */
	public class NewExchangeStatus{
		boolean exchangeDone = false;
		boolean processFault = false;
	}
	
	/**
	 * jis stays null when createMessageExchange gives up; instanceSACreated is true only when a
	 * new InstanceSa was made, and it gates iteration correlation.
	 */
	public class JISCreationResult{
		JournalInstanceService jis=null;
		boolean instanceSACreated = false;		
	}
	
	/**
	 * The check skips only the log call; callers have already concatenated the message string by
	 * then.
	 */
	public void debug(Object o){
		if (log.isDebugEnabled()){
			log.debug(o);
		}
	}
	
	/**
	 * Parses stored message text with external entities and external DTD loading turned off;
	 * features the parser rejects are logged at debug and ignored, and the resolver turns any
	 * entity that still gets through into empty input.
	 */
	private static Document parseXml(String text) throws Exception {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			log.debug("XML parser feature not supported", e);
		}
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new InputSource(new StringReader(text)));
	}
	
	/**
	 * Returns null if the load has failed, and then the next call tries again.
	 */
	public static Map<String,String> getNamespaceURI(){
		if(namespaceURI==null)
			initNameSpaceURI();
		return namespaceURI;
	}

	/**
	 * Rebuilds the prefix-to-URI map used as the namespace context for every rule XPath. Errors
	 * are printed, not rethrown, and the map is replaced only once it is loaded, so a failed load
	 * is tried again.
	 */
	public static synchronized void  initNameSpaceURI(){
		Session aSession = null;
		try {
			Map<String,String> loaded = new HashMap<String,String>();
			aSession = HibernateUtil.getSessionFactory().openSession();
			// Every XmlNamespace row is read; if two rows share a prefix, the later one in the
			// result overwrites the earlier in the map.
			List<XmlNamespace> lNs =aSession.createQuery(" from it.eng.spagosoa.metadb.model.XmlNamespace").list();
			for(XmlNamespace ns:lNs){
				loaded.put(ns.getPrefix(), ns.getValue());				
			}
			namespaceURI = loaded;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
        	if (aSession != null) {
        		aSession.close();
        	}
        }
	}

	/**
	 * ServiceMix listener callback for every exchange send; all auditing happens in traceExchange.
	 */
	public void exchangeSent(ExchangeEvent event) {
		MessageExchange exchange = event.getExchange();
		debug("traceExchange. Exchange = "+exchange);
		traceExchange(event);
	}
	
	/**
	 * Synchronized on the listener, so one instance traces one exchange at a time; the lookup,
	 * journal, message and relevant data all share one transaction, and fault or done handling
	 * runs only after it commits.
	 */
	private synchronized void traceExchange(ExchangeEvent event){
		MessageExchange exchange = event.getExchange();		
		/*
		 * Dump data exchange on logger file
		 */
        debug("============================ Exchange "+
			                		"["+exchange.getExchangeId()+"] " +
			                		"Properties " +
			                		" ================================== ");
 		debug("MEP: "+exchange.getClass().getName());
 		debug("Id & status: "+exchange.getExchangeId()+" "+exchange.getStatus());
        
 		debug("Sender: "+exchange.getProperty("org.apache.servicemix.senderEndpoint"));
        debug("Service: "+exchange.getService());
        debug("Endpoint: "+exchange.getEndpoint());
        debug("Role: "+exchange.getRole());
        debug("Interfacename: "+exchange.getInterfaceName());
        debug("Operation: "+exchange.getOperation());
		
		Session aSession = null;
        Transaction tx=null;
		try {
			/*
			 * 
			 * Start Transaction
			 */
            aSession = HibernateUtil.getSessionFactory().openSession();
            tx = aSession.beginTransaction();
		
        /*
         * Search a JournalInstanceService object.
         * If the research doest not produce 
         * any result..the jis will be a new one
         */
            
        debug("Search Journal Instance Service if exist " +
        		"a record with exchangeID = "+exchange.getExchangeId());
        
		// The exchange id is the key that lets later sends of the same exchange (replies, DONE,
		// ERROR) update the journal row created on the first send.
		JournalInstanceService jis=AuditDBUtils.getJournalInstanceServiceByMsgExchangeId(aSession, exchange.getExchangeId());
		
        debug("Retrieve the MEP from Message Exchange " );
		String mep = this.getMep(exchange);
		debug("MEP Retrieved ["+mep+"]");
		
		NewExchangeStatus newExchangeStatus = null;
		boolean instanceSACreated = false;
		/*
		 * If Jis was not creater..this is the first
		 * interaction in message exchange
		 */
		
		if (jis != null){
			debug(" FOUNDED JIS -> Updating... ");
			// This runs before traceMessage, so the updated MepState is the one copied onto the
			// LogJournal and used to choose the rules.
			newExchangeStatus = manageExistingMessageExchange(exchange,jis,mep,aSession);
			debug(" JIS Updated ");
		}else {
			debug(" JIS NOT FOUND -> Creating a new one.... ");
			JISCreationResult jisCreationResult = createMessageExchange(exchange,mep,aSession);
			jis = jisCreationResult.jis;
			instanceSACreated = jisCreationResult.instanceSACreated;
			debug (instanceSACreated ? " Created a new InstanceSA" : "" );
			// A first send never triggers fault or done handling, because both flags of a new
			// status are false.
			newExchangeStatus = new NewExchangeStatus();
		}
		
		/*
		 * 
		 * Saving jis =====> Integrity constraints protection
		 */
		
		if (jis != null){
			aSession.save(jis);
			
			/*
			 *  Retrieve the message to be traced picking it
			 *  from exchange
			 */
			NormalizedMessage messageToTrace = this.retrieveMessageToTrace(exchange,mep);
			
			if( messageToTrace != null){
				// Errors while tracing are logged and swallowed, so the journal row and any rows
				// already saved in the session are still flushed and committed below.
				try{
					/*
					 * Trace the Message
					 */
					LogJournal messageInfo = traceMessage(messageToTrace,jis, aSession);
					/*
					 * Extract and Store Relevant Data from the previously saved message
					 */	
					List<RelevantData> savedRelevantData = traceRelevantData(messageInfo, aSession);
					/*
					 * If a new Instance SA is created we call the check iteration correlation
					 * procedure.
					 */
					if(instanceSACreated  && savedRelevantData.size()>0)
						checkIterCorrelation(messageInfo,savedRelevantData,aSession);
				  
				}catch (Exception ex) {
					log.error(" Exception during tracing of message ",ex);
					log.error(" Exception during tracing of message "+messageToTrace);
				}
			}
			
		}
        
		/*
		 * Updating the journal on the basis of the new interaction
		 */
			
		aSession.flush();	
        // Committing first means the state changes below run in their own transactions, and a
        // failure there cannot undo the journal and message records.
        tx.commit();
		
		/*
		 * State management
		 */
        
        if (newExchangeStatus.processFault){
        	manageFault(jis, aSession);
        } else if (newExchangeStatus.exchangeDone){
        	manageDone(jis, aSession);
        }
      
		} catch (Exception e) {
			log.error("traceExchange ",e);
			// tx is null only if opening the session or starting the transaction failed.
			if (tx != null) {
				tx.rollback();
			}
		}finally{
        	if(aSession!=null){
        		aSession.close();
        	}
		}
	}
	
	
	
	/**
	 * Marks the InstanceSa as failed (state 2), but only while it is still in the initial state 0
	 * set by createServiceAssemblyInstance; an instance already at 1 or 2 keeps its state, so the
	 * first outcome recorded wins.
	 */
	private void manageFault(JournalInstanceService jis, Session aSession){
	    Transaction finalTx = null;
		try {
				
			InstanceSa serviceAssemblyInstance =jis.getInstanceSa();
			
			if(serviceAssemblyInstance.getState() ==0) {
				finalTx=aSession.beginTransaction();
				serviceAssemblyInstance.setState(2);
				aSession.save(serviceAssemblyInstance);
				aSession.flush();
				finalTx.commit();
			}																				
		} catch (Exception ex) {
			log.error("manageFault ",ex);
			log.error("manageFault, JournalInstanceService = "+jis);
			finalTx.rollback();
		}
	}
	
	/**
	 * Clears the serialized exchange bytes of a finished exchange, then moves the InstanceSa from
	 * 0 to 1 only when AuditDBUtils counts zero journal entries for it that are not done.
	 */
	private void manageDone(JournalInstanceService jis, Session aSession){
	    Transaction finalTx = null;
		try {
				
			InstanceSa serviceAssemblyInstance =jis.getInstanceSa();
			finalTx=aSession.beginTransaction();	
			jis.setMessageExchange(null);
			aSession.save(jis);
			if(serviceAssemblyInstance.getState() ==0) {
				long counter = AuditDBUtils.getJournalInstanceServiceNotDone(aSession, serviceAssemblyInstance);
				if(counter==0){
					serviceAssemblyInstance.setState(1);
					aSession.save(serviceAssemblyInstance);
				}
			}
			aSession.flush();
			finalTx.commit();																		
		} catch (Exception ex) {
			log.error("manageDone ",ex);
			log.error("manageDone, JournalInstanceService = "+jis);
			finalTx.rollback();
		}
	}
	
	
	
	/**
	 * Selects the payload to log: InOnly ACTIVE or DONE gives the in message; InOut ACTIVE gives
	 * the out message (the reply being sent); InOut DONE gives the in message; every other case
	 * returns null, so RobustInOnly and InOptionalOut exchanges get a journal row but no
	 * LogJournal.
	 */
	private NormalizedMessage retrieveMessageToTrace(MessageExchange exchange, String mep){
		NormalizedMessage messageToTrace=null;
		if(mep.equals(MEP_INONLY)){
			
			debug(" MEP is IN_ONLY ");
			if(exchange.getStatus().equals(ExchangeStatus.ACTIVE) || exchange.getStatus().equals(ExchangeStatus.DONE))
			{
				messageToTrace = ((InOnly)exchange).getInMessage();
			}
			else{
				// An InOnly in any other status (ERROR) only logs the fault and the error.
				Fault faultDetail = exchange.getFault();
				Exception ex = exchange.getError();
				log.error("retrieveMessageToTrace -> Fault = "+ faultDetail);
				log.error("retrieveMessageToTrace ->", ex);
			}
			
		}else if(mep.equals(MEP_INOUT)){
			
			debug(" MEP is IN_OUT ");
			if(exchange.getStatus().equals(ExchangeStatus.ACTIVE)){
				
				messageToTrace = ((InOut)exchange).getOutMessage();
				
			}else if(exchange.getStatus().equals(ExchangeStatus.DONE)){
				
				messageToTrace = ((InOut)exchange).getInMessage();
				
			}else{
				log.error("retrieveMessageToTrace. Mep type=MEP_INOUT, status undefined ");	
			}
			
			
		}else if(mep.equals(MEP_ROBUSTINONLY)){
			
			debug(" MEP is ROBUST_IN_ONLY ");
			
		}else if(mep.equals(MEP_INOPTIONALOUT)){
			
			debug(" MEP is ROBUST IN_OPTIONAL_OUT ");
			
		}else {
			log.error("retrieveMessageToTrace. Mep type=UNDEFINED ");	
		}
		return messageToTrace;
	}

	
	/**
	 * Builds, but does not save, the journal row for an exchange's first send. It returns a result
	 * with a null jis when the sender property is missing or either endpoint is unknown. A new
	 * InstanceSa is created only after both endpoints are found.
	 */
	private JISCreationResult createMessageExchange(MessageExchange exchange,
			String mep,
			Session aSession){
		
		debug("createMessageExchange:: START");
		JISCreationResult result = new JISCreationResult();
		/*
		 * Get the message Correlation ID if any
		 */
		
		String correlationID= (String) exchange.getProperty("org.apache.servicemix.correlationId");
		
		debug("createMessageExchange:: Correlation ID [" + correlationID+"]");
		
		// Exchanges that share a correlation id attach to the same InstanceSa, which groups all
		// service calls of one process run.
		InstanceSa serviceAssemblyInstance = 
			AuditDBUtils.getInstanceSaByIdCorrelation(aSession, correlationID);
		
		/*
		 * Retrieving the sourceEndpoint entity
		 */
		
		Endpoint sourceEndPoint = null;
		Endpoint targetEndPoint = null;
		
		
		
		String sourceServiceEndpointName = (String) exchange.getProperty("org.apache.servicemix.senderEndpoint");
		
		debug("createMessageExchange -> Sender Endpoint ["+sourceServiceEndpointName+"]");
		
		if(sourceServiceEndpointName == null ){
			log.error("createMessageExchange -> No configured Sender endpoint for exchange:"+exchange);
			return result;
		}
		
		// QName.valueOf expects the "{namespace}local" form; text without braces gives an empty
		// namespace.
		QName sourceServiceQName = QName.valueOf(sourceServiceEndpointName);
		
		// keep only the part after the first ':' of the local name
		String sourceServiceName = sourceServiceQName.getLocalPart();
		// For example "svc:epA" becomes "epA"; with no ':' indexOf gives -1, so substring(0) keeps
		// the whole name.
		sourceServiceName=sourceServiceName.substring(sourceServiceName.indexOf(':')+1);
		
		sourceEndPoint = AuditDBUtils.getEndpointByName(aSession, sourceServiceQName.getNamespaceURI(),
				sourceServiceName);
		if(sourceEndPoint ==null) {
			debug("Process not registered on database, sourceEndPoint "+sourceEndPoint +" not found");
			return result;
		}
		
		/*
		 * Retrieving importing endpoint... an endpoint 
		 * is in charge of a service and vice versa
		 */
		
		QName targetServiceName = exchange.getService();
		
		debug("createMessageExchange -> Target Endpoint ["+targetEndPoint+"]");
		
		// The target is looked up by the exchange's service QName, while the source comes from the
		// sender endpoint property.
		targetEndPoint = AuditDBUtils.getEndpointByName(aSession,
				targetServiceName.getNamespaceURI() ,
				targetServiceName.getLocalPart());		
		
		if(targetEndPoint ==null) {
			debug("Process not registered on database, targetEndPoint "+targetEndPoint +" not found");
			return result;
		}
		
    	// The new InstanceSa belongs to the target endpoint's service assembly, so a process is
    	// opened by the first call made into it.
    	if(serviceAssemblyInstance == null) {
    		serviceAssemblyInstance = 
			createServiceAssemblyInstance(targetEndPoint.getServiceAssembly(),
										  correlationID,
										  aSession);
    		/*
			 * Added for iteration
			 */
			
			result.instanceSACreated=true;

    	}
		/*
		 * Prepare the transaction created
		 * by the exchange
		 */
	
		JournalInstanceService jis = new JournalInstanceService();
		jis.setInstanceSa(serviceAssemblyInstance);
		jis.setIdMsgExchange(exchange.getExchangeId());
		jis.setExchangeStart(new Date());
		
		MepState mepState= null;
		
		// Initial MepState rows by MEP: InOnly 0, RobustInOnly 6, InOut 2, InOptionalOut 10; any
		// other MEP leaves mepState null.
		if(mep.equals(MEP_INONLY)){
			mepState= aSession.get(MepState.class,0);
		}else if (mep.equals(MEP_ROBUSTINONLY)){
			mepState= aSession.get(MepState.class,6);
		}else if (mep.equals(MEP_INOUT)){
			mepState= aSession.get(MepState.class,2);
		}else if (mep.equals(MEP_INOPTIONALOUT)){
			mepState= aSession.get(MepState.class,10);
		}
		
		jis.setMepState(mepState);
		jis.setEndpointByIdEndpointSource(sourceEndPoint);
		jis.setEndpointByIdEndpointTarget(targetEndPoint);		
		// Stored until manageDone clears it; a failed serialization stores null.
		jis.setMessageExchange(serializeExchange(exchange));
		
		result.jis= jis;
		
		return result;
	}
	
	
	/**
	 * Uses standard Java serialization, so it works only if the exchange object graph is
	 * Serializable; any failure is logged and gives null.
	 */
	private byte[] serializeExchange(MessageExchange exchange){
		byte[] buf=null;
		try{
		      ByteArrayOutputStream bos = new ByteArrayOutputStream();
		      ObjectOutputStream out = new ObjectOutputStream(bos);
		      out.writeObject(exchange);
		      out.close();
		      buf = bos.toByteArray();
		      
		  }catch (Exception ex) {
			  log.error("Error serializing exchange "+exchange, ex);			  
		  }	
		return buf;
	}
	
	
	
	/**
	 * Moves the MepState of a known exchange. InOnly: every status sets exchangeDone, and only
	 * DONE changes the state (to 1). InOut: ACTIVE sets 3; DONE sets 5 and exchangeDone; any other
	 * status sets 4 and processFault. Other MEPs return both flags false.
	 */
	private NewExchangeStatus manageExistingMessageExchange( MessageExchange exchange,
			JournalInstanceService jis,
			String mep,
			Session aSession){
		
		NewExchangeStatus newExchangeStatus = new NewExchangeStatus();
		
		if (mep.equals(MEP_INONLY)){
			
	 		 if (exchange.getStatus().equals(ExchangeStatus.DONE)){
	 			 			 			
	 			 MepState mepState = aSession.get(MepState.class, 1);
	 			 jis.setMepState(mepState);
	 			newExchangeStatus.exchangeDone = true;
	 		 }
	 		 else{
	 			newExchangeStatus.exchangeDone = true;
	 		 }
			
		}else if (mep.equals(MEP_INOUT)){
			
	 		 if (exchange.getStatus().equals(ExchangeStatus.ACTIVE)){
	 			MepState mepState = aSession.get(MepState.class, 3);
	 			jis.setMepState(mepState);
	 		 }else if (exchange.getStatus().equals(ExchangeStatus.DONE)){
	 			 MepState mepState = aSession.get(MepState.class, 5);
	 			 jis.setMepState(mepState);
	 			 newExchangeStatus.exchangeDone = true;
	 		 }
	 		 else{
	 			 MepState mepState = aSession.get(MepState.class, 4);
	 			 jis.setMepState(mepState);
	 			 newExchangeStatus.processFault = true;
	 		 }
			
		}
			return newExchangeStatus;
	}
	
	/**
	 * The raw class name, not the JBI pattern URI, so the MEP constants must match ServiceMix's
	 * implementation classes.
	 */
	public String getMep(MessageExchange exchange){  
		return exchange.getClass().getName();
	}
	
	/**
	 * Saves one LogJournal holding the message XML, the time and the journal row's current
	 * MepState. The content is put back as a StringSource because reading it may leave the
	 * original source unusable for delivery.
	 */
	private LogJournal traceMessage (NormalizedMessage message, 
									JournalInstanceService journalInstanceService,
									Session aSession) throws Exception{
		
		LogJournal messageInfo = new LogJournal();
		messageInfo.setJournalInstanceService(journalInstanceService);
		messageInfo.setMepState(journalInstanceService.getMepState());
		messageInfo.setDatelog(new Date());	
				
		SourceTransformer sourceTransformer = new SourceTransformer();
		/* TODO check this
		 * To trace the message we have to transform it in a string.
		 * but it we do not put it on xml message
		 * after the message cannot be delivered
		 * */
		String xmlMessage= sourceTransformer.contentToString(message);
		/*
		 * TODO: check message.getContent mark the message with disastrous results
		 * 		 on the message deliver (seems that the message is no readable anymore)?
		 */
		message.setContent(new StringSource(xmlMessage));
		/* The transformed message has to be set again
		 * but it is preferable to store the xml messase
		 * wich is the same as transformed 
		*/
		messageInfo.setLog(xmlMessage);
		
		aSession.save(messageInfo);
		return messageInfo;
	}
	
	/**
	 * Applies each rule registered for the target endpoint and the LogJournal's MepState to the
	 * logged XML. It saves one RelevantData per rule, links it to the InstanceSa and returns the
	 * saved values for iteration correlation.
	 */
	private List<RelevantData> traceRelevantData ( LogJournal messageInfo, Session aSession ) throws Exception{
		
		List<RelevantData> result = new ArrayList<RelevantData>(); 
		
		JournalInstanceService jis= messageInfo.getJournalInstanceService();
		
		Endpoint targetEndpoint = jis.getEndpointByIdEndpointTarget();
		
		debug("traceRelevantData -> Get Rules For Enpoint ID ["+
				targetEndpoint.getIdEndpoint() +
				"] name [" +
				targetEndpoint.getName()+"]");
		/*
		 * Selecting rules by endpoint
		 */
		Collection<Rule> rules = 
			AuditDBUtils.getRulesByEndpoint(aSession, targetEndpoint, messageInfo.getMepState());
		
		debug("traceRelevantData -> Found ["+
				rules.size() +
				"] for [" +
				targetEndpoint.getIdEndpoint() +
				"] name [" +
				targetEndpoint.getName()+"]");
		
		for (Rule currentRule : rules) {
			
			Document document = parseXml(messageInfo.getLog());
	        XPath xPathExpression = new DefaultXPath(currentRule.getExpr());
	       
	        xPathExpression.setNamespaceURIs(getNamespaceURI());
	        
	        // A string-valued XPath that matches nothing yields an empty string; that value is
	        // only warned about and is still stored.
	        String extractedData = xPathExpression.valueOf(document);
	        
	        debug("traceRelevantData -> traceRelevantData "+messageInfo.getLog());
	        debug("traceRelevantData -> traceRelevantData "+currentRule.getIdRule());
	        debug("traceRelevantData -> traceRelevantData "+currentRule.getExpr());
	        if(extractedData==null || extractedData.trim().length()==0)
				log.warn("Rule ["+currentRule.getExpr()+"] Have Produced No Data");
	        
	        	        
	        debug("traceRelevantData -> Rule [" + 
	        		currentRule.getExpr() + "] extract " + 
	        		"Extracted Data [" + 
	        		extractedData+"]");
	        
	        /*
	         * save the relevant data in database
	         */
	        
			RelevantData relevantData = new RelevantData();			
			relevantData.setLogJournal(messageInfo);
			relevantData.setValue(extractedData);
			relevantData.setAttribute(currentRule.getAttribute());

			aSession.save(relevantData);
			// The flush forces the generated RelevantData id to exist, because the
			// RelevantDataInstanceSa composite key built next needs it.
			aSession.flush();
			/*
			 * The relevant data is associated with the saved jis
			 */
			
			InstanceSa instanceSA = jis.getInstanceSa();

			
			RelevantDataInstanceSa  relevantDataInstanceSa = 
				new RelevantDataInstanceSa(
						new RelevantDataInstanceSaId (
						instanceSA.getIdInstanceSa(),
						relevantData.getIdRelevantData()),
						relevantData,
						instanceSA
						);

            aSession.save(relevantDataInstanceSa);
			/*  The added relevant Data can be used
			 * for the correlation of interation
			 */
			result.add(relevantData);
			
			/*
			 * Trace Data for Reporting tool
			 * 
			 */
			
			
			if(currentRule.getExternalDataFeeder() != null){
				IDataFeeder externalFeeder =
					DataFeederFactory.getInstance(aSession).getFeeder(
							aSession, 
							currentRule.getExternalDataFeeder());
				externalFeeder.traceData(aSession, relevantData);	
			}
		}
		
		return result;
	}
	
	
	/**
	 * Creates the InstanceSa in state 0 with start and end both set to now, saves it, and reloads
	 * it by the returned id; the cast assumes the generated id is a Long.
	 */
	private InstanceSa createServiceAssemblyInstance(ServiceAssembly serviceAssembly, 
							   String correlationID,								  							
							   Session aSession){
		
		InstanceSa serviceAssemblyInstance = new InstanceSa();
		serviceAssemblyInstance.setServiceAssembly(serviceAssembly);
		serviceAssemblyInstance.setStartdate(new Date());
		serviceAssemblyInstance.setEnddate(new Date());
		serviceAssemblyInstance.setIdCorrelation(correlationID);
		serviceAssemblyInstance.setState(0);

		/*
		 * Generating an instance of the service asseble.
		 * 
		 */
		Long idServiceAssemblySaved =(Long)aSession.save(serviceAssemblyInstance);
				
		serviceAssemblyInstance = aSession.get(InstanceSa.class,  idServiceAssemblySaved);
		
		
		return serviceAssemblyInstance;
	}
	
	

	/**
	 * Chooses one iteration type for the service assembly. A single candidate is taken without
	 * checking its rule; with several, the first in list order whose rule is true wins; with none,
	 * it returns. The first assembly of the type opens a new InstanceIter, and any other joins the
	 * existing instance with the same key.
	 */
	public void checkIterCorrelation(LogJournal messageInfo, List<RelevantData> savedRelevantData,Session aSession)
			throws Exception {
		
		/*
		 *  To check the attribute iter correlation
		 *  the relevant data leed extracted from the 
		 *  message, by means of rules, 
		 *  must belong to the attributes
		 *  of an existing iter type definition.
		 */
		
		JournalInstanceService jis = messageInfo.getJournalInstanceService();
		
		
		InstanceSa instanceSA = jis.getInstanceSa();
		ServiceAssembly serviceAssembly = instanceSA.getServiceAssembly();
		List<IterType> candidateIterTypes = AuditDBUtils.getCandidateIterTypesForServiceAssembly(serviceAssembly, aSession);
		IterType theIterType=null;
				
		String saName = instanceSA.getServiceAssembly().getName();
		
		debug("checkIterTypeCorrelation -> Get the list of the iter types that the ["+
				saName + 
				"] belongs to");
		
		if (candidateIterTypes.size()>0){
			if (candidateIterTypes.size()==1){
				debug("checkIterTypeCorrelation -> Process ["+
						saName + 
						"] have only one iter type as candidate iter");
				theIterType = candidateIterTypes.get(0);
				debug("checkIterTypeCorrelation -> There's no need to apply rules the iter type is [" + 
						theIterType.getName()+"]");
			}else {
				for(IterType i : candidateIterTypes){
					debug("checkIterTypeCorrelation -> Process ["+
							saName + 
							"] is part of Iter Type ["+
							i.getName()+"]");
						if (belongsToIterType(messageInfo,i)){
							theIterType = i;
							break;
						}
				}	
			}		
		}else{
				debug("checkIterTypeCorrelation -> Process ["+
						saName + 
						"] have no candidate iter");
		}
			
		
		if(theIterType == null){
			debug("checkIterTypeCorrelation -> Iter Type not found");
			return;
		}

		
		debug("checkIterTypeCorrelation -> Found the Iter Type [" + theIterType.getName()+"]");


		// When this check is false, the instance can only be linked if an earlier assembly already
		// created an InstanceIter with the same key.
		if(AuditDBUtils.isFirstServiceAssemblyInIterType(serviceAssembly, theIterType,aSession)){
					
			debug("checkIterTypeCorrelation -> Process["+
					serviceAssembly.getName() +
					"] is the first in Iter Type [" +
					theIterType.getName()+
					"] Defnition");
			
			debug("checkIterTypeCorrelation -> Try to create a new Iter Instance...");
			
			newIterInstance(instanceSA,theIterType,savedRelevantData ,aSession );
			
			debug("checkIterTypeCorrelation -> Iter type created...");
			
		}else {
			
			debug("checkIterTypeCorrelation -> Process["+
					serviceAssembly.getName() +
					"] is the first in Iter Type [" +
					theIterType.getName()+
					"] Defnition");
			
			debug("checkIterTypeCorrelation -> Try to Relate this instance to another iter instance...");
			
			existingIterInstance(instanceSA,theIterType,savedRelevantData,aSession);
			
			debug("checkIterTypeCorrelation -> Iter type correlation finished");
			
		}
	
	}
	
	/**
	 * Evaluates the iteration type's rule as a boolean XPath over the logged message; any
	 * exception, such as a missing rule or unparsable XML, counts as false.
	 */
	public boolean belongsToIterType(LogJournal messageInfo, 
									 IterType iterType){		
		
		boolean result = false;
		
		try{
		    String booleanXPathExpression = iterType.getRule().getExpr();
			

		    debug("belongsToIterType -> Verify if the rule [" + 
					booleanXPathExpression + "] " + 
					"applies to the message" );  
		
		    debug(messageInfo.getLog());
		    
		    Document document = parseXml(messageInfo.getLog());
            XPath xPathExpression = new DefaultXPath(booleanXPathExpression);
            xPathExpression.setNamespaceURIs(getNamespaceURI());
             
            result = xPathExpression.booleanValueOf(document);
            		
			debug("belongsToIterType -> Rule [" + 
					booleanXPathExpression +
					"]" + (result ?  "Is Verified" : "Is Not Verified"));
			
		}catch (Exception ex) {
			log.error("belongsToIterType -> Exception occured ",ex);
			result = false;	
		}
			
		
		return result;
	}


	
	
	/**
	 * The key is computed before anything is saved; if it is null, the unsaved InstanceIter is
	 * dropped and the InstanceSa stays unlinked.
	 */
	private void newIterInstance(InstanceSa instanceSA,IterType iterType,List<RelevantData> savedRelevantDataList,Session aSession){
		InstanceIter iterInstance = new InstanceIter();
		Set<InstanceSa> processInstances = new LinkedHashSet<InstanceSa>(1);
		processInstances.add(instanceSA);
		iterInstance.setInstanceSas(processInstances);
		iterInstance.setIterType(iterType);
		String uniqueIterInstanceKey = computeUniqueIterInstanceKey(iterType,savedRelevantDataList,aSession);
		if(uniqueIterInstanceKey==null){
			log.error("newIterInstance - > Cannot Create Iter Instance");
			return;
		}
				
		iterInstance.setUniqueIterInstanceKey(uniqueIterInstanceKey);
		aSession.save(iterInstance);
		instanceSA.setInstanceIter(iterInstance);
		aSession.save(instanceSA);
						
	}
	
	/**
	 * Joins, in the order AuditDBUtils returns the attributes, one "[id:value]" pair per attribute
	 * of the type. For example, attributes 3 and 7 with values A12 and X give "[3:A12][7:X]". If a
	 * value is missing for any attribute, or the type has none, the result is null. If two values
	 * share an attribute, the first in the list is used.
	 */
	private String computeUniqueIterInstanceKey(IterType iterType,List<RelevantData> savedRelevantDataList,Session aSession){
			
		List<Attribute> attributesForIter = 
			AuditDBUtils.getAttributeForIterType(iterType,aSession);
		
			
		/* 
		 * For every iter type in
		 * the iter relevant data has to be found
		 */
		StringBuffer sb = new StringBuffer();
		for(Attribute attribute : attributesForIter)	{
			boolean found=false;
			for(RelevantData rd : savedRelevantDataList){
				if(rd.getAttribute().getIdAttribute()==(attribute.getIdAttribute())){
					sb.append("["+attribute.getIdAttribute()+":"+rd.getValue()+"]");
					found=true;
					break;
				}
			}
			if(!found)
				return null;
			
		}
		
	
		// An empty buffer means the type has no attributes, and that is treated like a missing
		// value.
		return sb.length()>0?sb.toString():null;
		
	}
	
	/**
	 * Links the InstanceSa to the existing InstanceIter of this type that has the same key; the
	 * same attribute order is needed for keys built by newIterInstance to match. Without a key or
	 * a match it only logs.
	 */
	private void existingIterInstance(InstanceSa instanceSA,IterType iterType,List<RelevantData> savedRelevantDataList,Session aSession)
		throws Exception{

		String iterInstanceKey = computeUniqueIterInstanceKey(iterType,savedRelevantDataList,aSession);
		if(iterInstanceKey==null){
			log.error("existingIterInstance -> This instance sa doe not belong to iter instance ");
			return;
		}
		
		InstanceIter instanceIter = AuditDBUtils.getInstanceIterByUniqueKey(iterInstanceKey,iterType,aSession);
		
		if (instanceIter == null){
			log.error("existingIterInstance -> This instance sa doe not belong to iter instance ");
			return;
		}
		instanceSA.setInstanceIter(instanceIter);
		
		aSession.save(instanceSA);
		
	}

	/**
	 * Accepted events are ignored; only sends are traced.
	 */
	public void exchangeAccepted(ExchangeEvent event) {	}



}
