/*
 * Removes the "Engineering" organization from the registry by looking it up by name, deleting it,
 * and then releasing the registry in the finally block.
 */
package it.eng.serviceregistry.test;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import javax.xml.registry.infomodel.Organization;

public class TestDeleteOrganization 
{
	public static void main(String[] args) 
	{
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new JAXRServiceRegistryImpl();
			serviceRegistry.initRegistry();
			// The organization comes from a name lookup, so this run needs TestCreateOrganization
			// to have published it first.
			Organization engiOrg = 	
				serviceRegistry.getOrganizationByName("Engineering");
			
			serviceRegistry.deleteOrganization(engiOrg);
			
			serviceRegistry.finalizeRegistry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
	
}
