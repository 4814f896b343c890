/*
 * Registers an organization named "Engineering" in the service registry through the
 * IServiceRegistry facade: connect with initRegistry, build the organization, publish it, then
 * release the registry in the finally block.
 */
package it.eng.serviceregistry.test;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import javax.xml.registry.infomodel.Organization;

public class TestCreateOrganization 
{
	public static void main(String[] args) 
	{
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new JAXRServiceRegistryImpl();
			serviceRegistry.initRegistry();
			Organization engiOrg = serviceRegistry.newOrganization("Engineering","Engineering");
			serviceRegistry.publishOrganization(engiOrg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
	
}
