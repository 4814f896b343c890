package it.eng.spagosoa.smx.components.jdbc;

import java.util.List;

import org.apache.servicemix.common.DefaultComponent;

/**
 * The JDBC component: hosts the endpoints of type JdbcEndpointType, such as the poller endpoint.
 */
public class JdbcComponent extends DefaultComponent {

	private JdbcEndpointType[] endpoints;

	public JdbcEndpointType[] getEndpoints() {
		return endpoints;
	}

	public void setEndpoints(JdbcEndpointType[] endpoints) {
		this.endpoints = endpoints;
	}

	/**
	 * Returns the endpoints given through setEndpoints, in their configured order.
	 */
	protected List getConfiguredEndpoints() {
		return asList(endpoints);
	}

	/**
	 * Only JdbcEndpointType endpoints are accepted; the poller qualifies through that interface.
	 */
	protected Class[] getEndpointClasses() {
		return new Class[] { JdbcEndpointType.class };
	}
}
