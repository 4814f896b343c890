/*
 * Publishes two services, each with one access binding, under the "Engineering" organization. The
 * organization is looked up by name, so it must already be published, as TestCreateOrganization
 * does. Each service and its binding are built by the facade and then published together with the
 * organization.
 */
package it.eng.serviceregistry.test;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

public class TestCreateServices 
{
	public static void main(String[] args) 
	{
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new JAXRServiceRegistryImpl();
			serviceRegistry.initRegistry();
			Organization engiOrg = serviceRegistry.getOrganizationByName("Engineering");
			Service service1 = serviceRegistry.newService("service1", "Description for "+"service1");
			
			ServiceBinding serviceBinding1 = serviceRegistry.newServiceBinding("service1","http://localhost:8080/Service1");
			// One list is reused for both publishes. Clearing it before the second service keeps
			// service1's binding out of the list published with service2.
			List<ServiceBinding> bindings = new ArrayList<ServiceBinding>();
			bindings.add(serviceBinding1);
			serviceRegistry.publishService(engiOrg, service1, bindings);
			
			bindings.clear();
			Service service2 = serviceRegistry.newService("service2", "Description for "+"service2");
			ServiceBinding serviceBinding2 = serviceRegistry.newServiceBinding("service2","http://localhost:8080/Service2");
			bindings.add(serviceBinding2);
			serviceRegistry.publishService(engiOrg, service2, bindings);
			serviceRegistry.finalizeRegistry();		
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
