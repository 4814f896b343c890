/*
 * Stand-in for the web framework's ResponseContainer (the maker's framework is not served): holds
 * the service response that the console tags read.
 */
package it.eng.spago.base;

public class ResponseContainer {

	private SourceBean serviceResponse;

	public SourceBean getServiceResponse() {
		return serviceResponse;
	}

	public void setServiceResponse(SourceBean serviceResponse) {
		this.serviceResponse = serviceResponse;
	}
}
