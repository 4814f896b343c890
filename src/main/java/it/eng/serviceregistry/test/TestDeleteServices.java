/*
 * Deletes the services offered by the "Engineering" organization. The organization is found by
 * name, its services are listed, and each service is deleted one at a time, with the owning
 * organization passed along.
 */
package it.eng.serviceregistry.test;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import java.util.List;

import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

public class TestDeleteServices 
{
	public static void main(String[] args) 
	{
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new JAXRServiceRegistryImpl();
			serviceRegistry.initRegistry();
			Organization engiOrg = serviceRegistry.getOrganizationByName("Engineering");
			// An empty list leaves the loop with nothing to delete.
			List <Service> servicesList = serviceRegistry.getServicesForOrganizations(engiOrg);
			for (Service ser: servicesList)
				serviceRegistry.deleteService(engiOrg, ser);
			serviceRegistry.initRegistry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
