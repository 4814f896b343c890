package it.eng.spagosoa.smx.components.talend;

import it.eng.spagosoa.metadb.dbutils.HibernateUtil;
import it.eng.spagosoa.metadb.model.XmlNamespace;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jbi.JBIException;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;
import javax.xml.transform.Source;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.components.util.TransformComponentSupport;
import org.apache.servicemix.jbi.FaultException;
import org.apache.servicemix.jbi.jaxp.SourceTransformer;
import org.apache.servicemix.jbi.jaxp.StringSource;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.dom4j.XPath;
import org.dom4j.xpath.DefaultXPath;
import org.hibernate.Session;
import org.xml.sax.SAXException;

/**
 * JBI transform component that runs a Talend job's static main(String[]) once per message, builds
 * the arguments from the configured parameters, and replies with a fixed OK document.
 */
public class TalendCaller extends TransformComponentSupport {

    private static final Log log = LogFactory.getLog(TalendCaller.class);

    /**
     * Classe del job talend da invocare
     */
    private Class talendJobClass = null;

    /**
     * Nome completo della classe del job talend da invocare
     */
    private String talendJobClassName = null;

    private String talendJobClassDescription = null;

    /**
     * Parametri passati al job talend come context_param
     */
    private HashMap parameters = null;

    private Method mainMethod = null;
    
    
	/**
	 * Namespace: prefisso -> URI
	 */
	public static Map<String, String> namespaceURI = null;

    /**
     * Il bus ha avviato il component
     *
     * @throws JBIException
     */
    public void start() throws JBIException {
		try {
			log.debug("Talend Caller::start() -> Starting Taleb Caller with Job Class [" + this.talendJobClassName + "]");
			this.talendJobClass = Class.forName(this.talendJobClassName);
			// The main(String[]) method is looked up once at start and reused for every message. A
			// missing class or method fails start with a JBIException.
			this.mainMethod = talendJobClass.getMethod("main", String[].class); 
			log.debug("Talend Caller::start() -> Talend Job [" + this.talendJobClassName + "] started ");
			// The namespace map is static, so only the first component to start in the JVM loads
			// it.
			if (namespaceURI == null) {
				initNameSpaceURI();
			}
		} catch (Exception e) {
			log.error("Talend Caller::start() ->   Transformer Class Istantiation Failed");
			log.error(e);
			throw new JBIException(e.getMessage());
		}
    }
    
    /**
     * Replaces the shared map with a new one filled from every XmlNamespace row. If a prefix
     * repeats, the last row wins. Errors are only printed, and the map is replaced only once it
     * is loaded, so after a failure it stays null and a later start loads it again.
     */
    public static synchronized void initNameSpaceURI() {
        Session aSession = null;
        try {
        	Map<String, String> loaded = new HashMap<String, String>(); 

            aSession = HibernateUtil.getSessionFactory().openSession();
            List<XmlNamespace> lNs = aSession.createQuery(" from it.eng.spagosoa.metadb.model.XmlNamespace")
                    .list();
            for (XmlNamespace ns : lNs) {
                loaded.put(ns.getPrefix(), ns.getValue());
            }
            namespaceURI = loaded;

        } catch (Throwable t) {
        	t.printStackTrace();            
        }finally {
        	if (aSession != null) {
        		aSession.close();
        	}
        }
    }
    
    
    public static Map<String, String> getNamespaceURI() {
		return namespaceURI;
	}

	
	

    /* (non-Javadoc)
     * @see org.apache.servicemix.components.util.TransformComponentSupport#transform(javax.jbi.messaging.MessageExchange, javax.jbi.messaging.NormalizedMessage, javax.jbi.messaging.NormalizedMessage)
     */
    protected boolean transform(MessageExchange exchange, NormalizedMessage in, NormalizedMessage out) throws Exception {

        try {

            SourceTransformer sourceTransformer = new SourceTransformer();
            String flussoXMLInput = sourceTransformer.contentToString(in);
            Object[] mainMethodParams = new Object[1];
            // Slots are filled in HashMap key order, not in configuration order.
            String[] args = new String[this.parameters.size()];
            Set<String> keySet = this.parameters.keySet();
            int index = 0;

            Document document = null;
            XPath xPathExpression = null;

            for (String key : keySet) {
                // valori che non iniziano con "/" sono passati così come sono, gli altri sono espressioni XPath sul messaggio
                if (!((String) this.parameters.get(key)).startsWith("/")) {
                    // For example, value "abc" under key "mode" gives "--context_param mode=abc".
                    args[index++] = "--context_param " + key + "=" + this.parameters.get(key);
                    continue;
                }
                

                // The input is parsed only when an XPath parameter is present. Malformed XML
                // throws here and ends as a fault.
                document = parseXml(flussoXMLInput);
                xPathExpression = new DefaultXPath((String) this.parameters.get(key));
                
				// For example, "/order/@id" on <order id="7"/> gives "7", which becomes
				// "--context_param id=7". An empty result adds no argument.
				String extractedData = xPathExpression.valueOf(document);
				if (extractedData!=null && !extractedData.equals("")){
					args[index++] = "--context_param " + key + "=" + extractedData;
				}
            }

            mainMethodParams[0] = Arrays.copyOf(args, index);
            // This is a static call, so the target is null. The job runs synchronously on this
            // thread, and its exceptions arrive wrapped in InvocationTargetException.
            this.mainMethod.invoke(null, mainMethodParams);
            Source outMsg = toXMLSource("<OK>Talend Caller is OK </OK>");
            if (outMsg != null) {
                out.setContent(outMsg);
                return true;
            }
            Fault fault = exchange.createFault();
            fault.setContent(new StringSource("<ERROR>Out Msg is null </ERROR>"));
            fault.setProperty("org.apache.servicemix.xml", in.getContent());
            throw new FaultException("Talend Caller Failed ", exchange, fault);

        } catch (Throwable t) {
            log.error("Exception in Talend Caller");
            log.error(t);
            Fault fault = exchange.createFault();
            fault.setContent(new StringSource("<ERROR>An error is occured in Talend Caller</ERROR>"));
            fault.setProperty("org.apache.servicemix.xml", in.getContent());
            throw new FaultException("Talend Caller Failed ", exchange, fault);
        }

    }

    /**
     * Esegue il parsing del messaggio XML senza risolvere entità esterne
     */
    private static Document parseXml(String xml) throws DocumentException, SAXException {
        SAXReader reader = new SAXReader();
        // SAXReader.setFeature throws SAXException if the underlying parser does not recognise a
        // feature, so each message would then fail.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(xml));
    }

    /**
     * Incapsula la stringa XML in una Source
     */
    protected Source toXMLSource(String xml) throws Exception {
        return new StringSource(xml);
    }

    /**
     * @return Nome completo della classe del job talend da invocare
     */
    public String getTalendJobClassName() {
        return talendJobClassName;
    }

    /**
     * @param talendJobClassName Nome completo della classe del job talend da invocare
     */
    public void setTalendJobClassName(String talendJobClassName) {
        this.talendJobClassName = talendJobClassName;
    }

    public String getTalendJobClassDescription() {
        return this.talendJobClassDescription;
    }

    public void setTalendJobClassDescription(String talendJobClassDescription) {
        this.talendJobClassDescription = talendJobClassDescription;
    }

    /**
     * @return Parametri passati al job talend come context_param
     */
    public HashMap getParameters() {
        return parameters;
    }

    /**
     * @param parameters Parametri passati al job talend come context_param
     */
    public void setParameters(HashMap parameters) {
        this.parameters = parameters;
    }

}
