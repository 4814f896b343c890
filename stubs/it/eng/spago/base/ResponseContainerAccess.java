/*
 * Stand-in for the web framework's ResponseContainerAccess (the maker's framework is not served):
 * keeps the response container of a request as a request attribute.
 */
package it.eng.spago.base;

import javax.servlet.http.HttpServletRequest;

public class ResponseContainerAccess {

	private static final String ATTRIBUTE = ResponseContainer.class.getName();

	public static ResponseContainer getResponseContainer(HttpServletRequest request) {
		return (ResponseContainer) request.getAttribute(ATTRIBUTE);
	}

	public static void setResponseContainer(HttpServletRequest request, ResponseContainer container) {
		request.setAttribute(ATTRIBUTE, container);
	}
}
