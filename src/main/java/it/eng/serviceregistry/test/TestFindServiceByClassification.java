/*
 * Chains three lookups: the organization by name, then the service by that organization and its
 * name, then the classification strings for that organization's service. The strings are printed
 * one per line.
 */
package it.eng.serviceregistry.test;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import java.util.List;

import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

/**
 * Lists the classifications of the service "service2" under "Engineering".
 */
public class TestFindServiceByClassification {
	public static void main(String[] args) 
	{
		IServiceRegistry serviceRegistry = null;
		try 
		{
			serviceRegistry = new JAXRServiceRegistryImpl();
			serviceRegistry.initRegistry();
			Organization org = serviceRegistry.getOrganizationByName("Engineering");
			// The service is searched within the organization. Both "Engineering" and "service2"
			// must already be published, as TestCreateOrganization and TestCreateServices do.
			Service ser = serviceRegistry.getServiceByOrganizationAndServiceName(org, "service2");
			List <String> classifications = serviceRegistry.getAllClassificationsForService(org,ser);
			
			for (String s: classifications){
				System.out.println(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
