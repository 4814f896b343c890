/*
 * Prints ServiceMix service-assembly lifecycle events and endpoint registration events to standard
 * output, and offers helpers that dump an assembly's descriptor connections, its deployed service
 * units and their registry endpoints. The event callbacks only use data carried by the event. The
 * helpers read the registry and name of the container given through setContainer, which must be
 * called before logSA, logSUS, or logServiceAssembly on an assembly with deployed units.
 * logServiceAssembly walks the connections, then hands each deployed unit to logSUS for its
 * endpoint lookup.
 */
package it.eng.spagosoa.smx.listeners;

import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;

import org.apache.servicemix.jbi.container.JBIContainer;
import org.apache.servicemix.jbi.deployment.Connection;
import org.apache.servicemix.jbi.deployment.Consumes;
import org.apache.servicemix.jbi.deployment.Provides;
import org.apache.servicemix.jbi.deployment.ServiceAssembly;
import org.apache.servicemix.jbi.deployment.Services;
import org.apache.servicemix.jbi.event.EndpointEvent;
import org.apache.servicemix.jbi.event.EndpointListener;
import org.apache.servicemix.jbi.event.ServiceAssemblyEvent;
import org.apache.servicemix.jbi.framework.ComponentNameSpace;
import org.apache.servicemix.jbi.framework.Registry;
import org.apache.servicemix.jbi.framework.ServiceAssemblyLifeCycle;
import org.apache.servicemix.jbi.framework.ServiceUnitLifeCycle;

public class ServiceAssemblyListener implements
		org.apache.servicemix.jbi.event.ServiceAssemblyListener,
		EndpointListener {

	/**
	 * Source of the registry and container name used by the log helpers; it stays null until
	 * setContainer runs.
	 */
	private JBIContainer container = null;

	/**
	 * Each of the five assembly lifecycle callbacks prints only the assembly name with a state
	 * label; none of them calls the log helpers below.
	 */
	public void assemblyDeployed(ServiceAssemblyEvent event) {
		ServiceAssemblyLifeCycle assembly = event.getAssembly();		
		System.out.println(" ***************** ASSEMBLY [" + assembly.getName() + "] DEPLOYED  ***************** ");		
	}

	public void assemblyShutDown(ServiceAssemblyEvent event) {
		ServiceAssemblyLifeCycle assembly = event.getAssembly();		
		System.out.println(" ***************** ASSEMBLY [" + assembly.getName() + "] SHUTDOWN  ***************** ");	
	}

	
	public void assemblyStarted(ServiceAssemblyEvent event) {
		ServiceAssemblyLifeCycle assembly = event.getAssembly();		
		System.out.println(" ***************** ASSEMBLY [" + assembly.getName() + "] STARTED  ***************** ");		
	}

	public void assemblyStopped(ServiceAssemblyEvent event) {
		ServiceAssemblyLifeCycle assembly = event.getAssembly();					
		System.out.println(" ***************** ASSEMBLY [" + assembly.getName() + "] STOPPED  ***************** ");		
	}

	public void assemblyUndeployed(ServiceAssemblyEvent event) {
		ServiceAssemblyLifeCycle assembly = event.getAssembly();		
		System.out.println(" ***************** ASSEMBLY [" + assembly.getName() + "] UNDEPLOYED  ***************** ");			
	}


	public void setContainer(JBIContainer container) {
		this.container = container;
	}

	/**
	 * Runs two registry queries, both with a null argument (external endpoints, then endpoints for
	 * an interface), and prints each returned endpoint on its own line.
	 */
	public void logSA(ServiceAssemblyLifeCycle saLifeCycle) {
	  
		Registry registry = this.container.getRegistry();
		ServiceEndpoint[] allExternalSeps = registry.getExternalEndpoints(null);
		for (int i = 0; i < allExternalSeps.length; i++) {
			System.out.println("Endpoint " + allExternalSeps[i]);
		}
		ServiceEndpoint[] allInternalSeps = registry
				.getEndpointsForInterface(null);
		for (int i = 0; i < allInternalSeps.length; i++) {
			System.out.println("Endpoint " + allInternalSeps[i]);
		}
	}

	/**
	 * Prints the descriptor connections first, then every deployed service unit through logSUS.
	 */
	public void logServiceAssembly(ServiceAssemblyLifeCycle assemblyLifeCycle) {
		ServiceAssembly serviceAssembly = assemblyLifeCycle
				.getServiceAssembly();
		System.out.println(" -- CONNECTIONS -- ");
		boolean logConnections = true;
		// A null connections element or a null array inside it skips the connection lines, but the
		// CONNECTIONS header has already been printed.
		if (serviceAssembly.getConnections() == null
				|| serviceAssembly.getConnections().getConnections() == null)
			logConnections = false;
		if (logConnections) {
			Connection[] connections = serviceAssembly.getConnections()
					.getConnections();
			for (int i = 0; i < connections.length; i++) {
				// A consumer addressed by interface name is logged as interface to provider
				// service and endpoint; otherwise the consumer's own service and endpoint names
				// are logged on the source side.
				if (connections[i].getConsumer().getInterfaceName() != null) {
					QName fromItf = connections[i].getConsumer()
							.getInterfaceName();
					QName toSvc = connections[i].getProvider().getServiceName();
					String toEp = connections[i].getProvider()
							.getEndpointName();
					System.out.println(" -- INTERFACE CONNECTION FROM INTERFACE [" + fromItf + "] TO SERVICENAME [" + toSvc + "] TO ENDPOINT NAME[" + toEp + "]");
				} else {
					QName fromSvc = connections[i].getConsumer()
							.getServiceName();
					String fromEp = connections[i].getConsumer()
							.getEndpointName();
					QName toSvc = connections[i].getProvider().getServiceName();
					String toEp = connections[i].getProvider()
							.getEndpointName();
					System.out.println(" -- INTERFACE CONNECTION FROM SERVICENAME [" + fromSvc + "] FROM ENDPOINT NAME [" + fromEp + "] TO SERVICENAME [" + toSvc + "] TO ENDPOINT NAME[" + toEp + "]");
				}
			}
		}
		System.out.println(" -- SERVICE UNITS -- ");
		// Units come from the lifecycle object, and each one goes to logSUS, which needs the
		// container set.
		ServiceUnitLifeCycle[] sus = assemblyLifeCycle.getDeployedSUs();
		for (int i = 0; i < sus.length; i++) {
			logSUS(sus[i]);
		}
	}

	/**
	 * The registry lookup is keyed by component, built from the container name plus the unit's
	 * component name, not by unit. So the printed list is whatever the registry holds for that
	 * component.
	 */
	public void logSUS(ServiceUnitLifeCycle su) {
		System.out.println(" ----> Service Unit Lifecycle [" + su.getName() + "] [" + su.getComponentName() + "]");
		String componentName = su.getComponentName();
		ComponentNameSpace cns = new ComponentNameSpace(container.getName(),
				componentName);
		ServiceEndpoint[] serviceEndpoints = container.getRegistry()
				.getEndpointsForComponent(cns);
		for (int i = 0; i < serviceEndpoints.length; i++) {
			System.out.println(serviceEndpoints[i].toString());
		}
	}

	/**
	 * Prints a BC or SE header chosen by isBindingComponent, then one line per provides and per
	 * consumes entry. A null Services prints nothing, and a null provides or consumes array is
	 * skipped.
	 */
	public void logServices(Services services) {
		if (services != null) {

			if (services.isBindingComponent()) {
				System.out.println(" --------> (BC) Services ");
			} else {
				System.out.println(" --------> (SE) Services ");
			}

			Provides[] provides = services.getProvides();
			if (provides != null) {
				for (int i = 0; i < provides.length; i++) {
					System.out.println("---------------> Provider EndPoint[" + provides[i].getEndpointName() + "] Interface [" + provides[i].getInterfaceName() + "] Service [" + provides[i].getServiceName() + "]");

				}
			}
			Consumes[] consumes = services.getConsumes();
			if (consumes != null) {
				for (int i = 0; i < consumes.length; i++) {
					System.out.println("---------------> Consumer EndPoint[" + consumes[i].getEndpointName() + "] Interface [" + consumes[i].getInterfaceName() + "] Service [" + consumes[i].getServiceName() + "]");

				}
			}
		}

	}

	/**
	 * Each of the eight endpoint callbacks prints one line with the event kind, endpoint name and
	 * service name of the event's endpoint.
	 */
	public void externalEndpointRegistered(EndpointEvent event) {
		System.out.println(" REGISTERED ExternalEndpoint [" + event.getEndpoint().getEndpointName() + "] Service[" + event.getEndpoint().getServiceName());
	}

	public void externalEndpointUnregistered(EndpointEvent event) {
		System.out.println(" UNREGISTERED ExternalEndpoint [" + event.getEndpoint().getEndpointName() + "] Service[" + event.getEndpoint().getServiceName());
		
	}

	public void internalEndpointRegistered(EndpointEvent event) {
		System.out.println(" REGISTERED InternalEndpoint [" + event.getEndpoint().getEndpointName() + "] Service[" + event.getEndpoint().getServiceName());	
	}

	public void internalEndpointUnregistered(EndpointEvent event) {
		System.out.println(" UNREGISTERED InternalEndpoint [" + event.getEndpoint().getEndpointName() + "] Service[" + event.getEndpoint().getServiceName());	
		
	}

	public void linkedEndpointRegistered(EndpointEvent event) {
		System.out.println(" REGISTERED LinkedEndpoint [" + event.getEndpoint().getEndpointName() + "] Service[" + event.getEndpoint().getServiceName());
		
	}

	public void linkedEndpointUnregistered(EndpointEvent event) {
		System.out.println(" UNREGISTERED LinkedEndpoint [" + event.getEndpoint().getEndpointName() + "] Service[" + event.getEndpoint().getServiceName());
		
	}

	public void remoteEndpointRegistered(EndpointEvent event) {
		System.out.println(" REGISTERED RemoteEndPoint [" + event.getEndpoint().getEndpointName() + "] Service[" + event.getEndpoint().getServiceName());
		
	}

	public void remoteEndpointUnregistered(EndpointEvent event) {
		System.out.println(" UNREGISTERED RemoteEndPoint [" + event.getEndpoint().getEndpointName() + "] Service[" + event.getEndpoint().getServiceName());
		
	}

}
