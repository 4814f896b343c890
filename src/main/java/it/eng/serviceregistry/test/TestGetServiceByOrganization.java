/*
 * Looks up "Engineering", finds its service "service1", and prints the name of the organization
 * that the service reports as its provider.
 */
package it.eng.serviceregistry.test;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

/**
 * Prints the providing organization of the service "service1", to check the link from service back to
 * organization.
 */
public class TestGetServiceByOrganization 
{
	public static void main(String[] args) 
	{
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new JAXRServiceRegistryImpl();
			serviceRegistry.initRegistry();
			Organization engiOrg = serviceRegistry.getOrganizationByName("Engineering");
			Service theSer= serviceRegistry.getServiceByOrganizationAndServiceName(engiOrg, "service1");
			// The name object's getValue gives the plain string. Because the service was found
			// under "Engineering", a matching provider link prints "Engineering".
			System.out.println(theSer.getProvidingOrganization().getName().getValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
