/*
 * Deletes two classification schemes, "ServiceTypeTaxonmy" and "TechnologyTypeTaxonmy". Each is
 * looked up by name and deleted only when the lookup returns one.
 */
package it.eng.serviceregistry.test;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import javax.xml.registry.infomodel.ClassificationScheme;

public class TestDeleteTaxononomy 
{
	public static void main(String[] args) 
	{
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new JAXRServiceRegistryImpl();
			serviceRegistry.initRegistry();
			ClassificationScheme serviceTypeTaxonomy = serviceRegistry.getClassificationSchemeByName("ServiceTypeTaxonmy");
			// A null lookup result skips the delete, so a missing first scheme does not stop the
			// second lookup.
			if (serviceTypeTaxonomy != null) 
			{
				serviceRegistry.deleteClassificationScheme(serviceTypeTaxonomy);
			}
			// This name matches the scheme that TestCreateTaxonomy creates.
			ClassificationScheme serviceTechnologyTaxonomy = serviceRegistry.getClassificationSchemeByName("TechnologyTypeTaxonmy");
			if (serviceTechnologyTaxonomy != null) 
			{
				serviceRegistry.deleteClassificationScheme(serviceTechnologyTaxonomy);
			}
			serviceRegistry.finalizeRegistry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
