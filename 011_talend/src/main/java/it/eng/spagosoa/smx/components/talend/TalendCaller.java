package it.eng.spagosoa.smx.components.talend;

import java.lang.reflect.Method;

import javax.jbi.JBIException;
import javax.jbi.messaging.Fault;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;
import javax.xml.transform.Source;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.components.util.TransformComponentSupport;
import org.apache.servicemix.jbi.FaultException;
import org.apache.servicemix.jbi.jaxp.StringSource;

public class TalendCaller  extends TransformComponentSupport {

    private static final Log log = LogFactory.getLog(TalendCaller.class );

    private Class talendJobClass = null;

    private String talendJobClassName = null;

    private Method mainMethod = null;

    public void start() throws JBIException {
        try {
            log.debug("Talend Caller::start() -> Starting Taleb Caller with Job Class [" +  talendJobClassName + "]" );
            // Must succeed before transform runs, since mainMethod stays null until then; a
            // missing class or main becomes a JBIException.
            talendJobClass = Class.forName(talendJobClassName);

            mainMethod = talendJobClass.getMethod("main", String[].class);
            log.debug("Talend Caller::start() -> Talend Job [" +  talendJobClassName + "] started "  );
         } catch (Exception e) {

             log.error("Talend Caller::start() ->   Transformer Class Istantiation Failed");
             log.error( e );
             throw new JBIException( e.getMessage() );
         }
     }

    protected boolean transform(MessageExchange exchange, NormalizedMessage in, NormalizedMessage out) throws Exception
    {
		try{
			// Wrap the String[] in an Object[] so invoke passes it as the single main argument; an
			// empty String[] passed directly would be spread as zero arguments and fail.
			Object[] mainMethodParams = new Object[1];

			String[] args = new String[0];
			mainMethodParams[0] = args;

			// Run the Talend job's static main with no arguments
			mainMethod.invoke( null, mainMethodParams );

			Source outMsg = null;


				outMsg= toXMLSource( "<OK>Talend Caller is OK </OK>" );

				// The default toXMLSource never returns null; this check only applies when a
				// subclass overrides it.
				if( outMsg == null ){
					Fault fault = exchange.createFault();
					fault.setContent(new StringSource( "<ERROR>Out Msg is null </ERROR>" ) );

					// Attaches the original request content to the fault.
					fault.setProperty("org.apache.servicemix.xml",
							in.getContent());
					throw new FaultException("Talend Caller Failed ", exchange,
							fault);
				}
            out.setContent(outMsg);
            return true;
		}
		catch(Throwable t){
			log.error("Exception in Talend Caller");
			log.error(t);
			Fault fault = exchange.createFault();
			fault.setContent(new StringSource("<ERROR>An error is occured in Talend Caller</ERROR>"));

				fault.setProperty("org.apache.servicemix.xml",
						in.getContent());
				throw new FaultException("Talend Caller Failed ", exchange, fault);
		}
    }

    protected Source toXMLSource( String outputXMLDocument ) throws Exception {
        return new StringSource( outputXMLDocument );
    }

    public String getTalendJobClassName() {
        return talendJobClassName;
    }

    public void setTalendJobClassName(String talendJobClassName) {
        this.talendJobClassName = talendJobClassName;
    }

}
