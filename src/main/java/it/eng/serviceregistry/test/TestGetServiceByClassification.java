/*
 * Prints the names of the services returned for the "Business" taxonomy and "Servizi BackOffice",
 * each prefixed with "Service ".
 */
package it.eng.serviceregistry.test;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import java.util.List;

import javax.xml.registry.infomodel.Service;

public class TestGetServiceByClassification {
	public static void main(String[] args) 
	{
		IServiceRegistry serviceRegistry = null;
		try 
		{
			serviceRegistry = new JAXRServiceRegistryImpl();
			serviceRegistry.initRegistry();
			// "Business" is the same scheme name whose values TestFindClassificationSchemeValues
			// prints.
			List <Service> servs = serviceRegistry.getServicesClassifiedByTaxonomy("Business", "Servizi BackOffice");
			for (Service s: servs){
				System.out.println("Service "+ s.getName().getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
