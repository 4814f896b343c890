/*
 * Invokes the delete service once through its client proxy, naming a single service assembly, and
 * prints the XML it returns.
 */
package it.eng.spagosoa.test;

import it.eng.spagosoa.components.jobs.del.DelDynDataProxy;
import it.eng.spagosoa.components.jobs.del.ParametersType;

import org.dom4j.Document;
import org.dom4j.io.DOMReader;

public class CallDelDataService {
	
	public static void main(String[] args) {
		
		try {
			DelDynDataProxy dynDataClient = new DelDynDataProxy();
			dynDataClient.setEndpoint("http://localhost:9092/deldyndata/");
			ParametersType aParametersType = new ParametersType();
			
			//test a run invocation.
			aParametersType.setServiceAssemblyName("order");
			
			Object o = dynDataClient.run(aParametersType);
			DOMReader xmlReader = new DOMReader();
			// The cast assumes run hands back a W3C DOM document; any other result type throws and
			// is printed by the catch below.
			Document dom4jDocument = xmlReader.read((org.w3c.dom.Document) o);
			System.out.println(dom4jDocument.asXML());
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
