/*
 * Turns the non-null fields of a ParametersType into attributes of one PARAMETERS element, sends
 * it through a new Axis Call per run and returns the reply's first body element.
 */
package it.eng.spagosoa.components.jobs;

import java.util.Vector;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.SOAPBodyElement;

/**
 * SOAP (Axis 1.4) client of the backup service: sends the PARAMETERS element and answers the
 * result document of the job.
 */
public class BckDynDataProxy {

	private String endpoint;

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public Object run(ParametersType parameters) throws Exception {
		SOAPBodyElement request = new SOAPBodyElement("", "PARAMETERS");
		// A null field adds no attribute, so the service sees it as absent rather than empty; the
		// version goes as its decimal text.
		if (parameters.getServiceAssemblyName() != null) request.setAttribute("serviceAssemblyName", parameters.getServiceAssemblyName());
		if (parameters.getServiceAssemblyVersion() != null) request.setAttribute("serviceAssemblyVersion", parameters.getServiceAssemblyVersion().toString());
		if (parameters.getFromDate() != null) request.setAttribute("fromDate", parameters.getFromDate());
		if (parameters.getToDate() != null) request.setAttribute("toDate", parameters.getToDate());
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(endpoint);
		// The reply is the Vector of body elements; an empty one makes get(0) below throw.
		Vector response = (Vector) call.invoke(new Object[] { request });
		return ((SOAPBodyElement) response.get(0)).getAsDocument();
	}
}
