/*
 * STAND-IN for the maker's data services server (not available here): the backup and delete
 * services of the metadb's dynamic data, at http://localhost:9092/bckdyndata/ and /deldyndata/.
 * Each SOAP request's PARAMETERS element is handed to the shipped Groovy script in "soite" mode;
 * the script's XML result is the body of the answer.
 */
package it.eng.spagosoa.components.jobs.standin;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class DynDataServer implements HttpHandler {

	private final String script;

	public DynDataServer(String script) {
		this.script = script;
	}

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/bckdyndata/", new DynDataServer("backupDynamicData.groovy"));
		server.createContext("/deldyndata/", new DynDataServer("deleteDynamicData.groovy"));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(9092);
		System.out.println("data services stand-in on http://localhost:9092/bckdyndata/ and /deldyndata/");
	}

	public void handle(HttpExchange exchange) {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element parameters = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS("*", "PARAMETERS").item(0);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter input = new StringWriter();
			transformer.transform(new DOMSource(parameters), new StreamResult(input));

			// the same databases as the standalone programs
			Binding binding = new Binding();
			binding.setVariable("metadb.driver", "com.mysql.jdbc.Driver");
			binding.setVariable("metadb.user", "smx");
			binding.setVariable("metadb.password", "<password>");
			binding.setVariable("metadb.url", "jdbc:mysql://dbhost.example:3306/smx");
			binding.setVariable("metadb-bck.driver", "com.mysql.jdbc.Driver");
			binding.setVariable("metadb-bck.user", "smx");
			binding.setVariable("metadb-bck.password", "<password>");
			binding.setVariable("metadb-bck.url", "jdbc:mysql://localhost:3306/smx-bck");
			binding.setVariable("mode", "soite");
			binding.setVariable("xmlInputMessage", input.toString());
			Object result = new GroovyShell(binding).evaluate(
					new InputStreamReader(getClass().getResourceAsStream("/groovyscript/" + script), "UTF-8"), script);
			body = String.valueOf(result);
		} catch (Exception e) {
			status = 500;
			body = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
					+ String.valueOf(e).replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soapenv:Fault>";
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bytes.write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ body + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8"));
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.size());
			OutputStream out = exchange.getResponseBody();
			bytes.writeTo(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
