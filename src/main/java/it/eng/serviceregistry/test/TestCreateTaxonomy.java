/*
 * Builds the scheme, publishes it, then adds three value strings to it through the registry
 * facade, closing the registry in the finally block.
 */
package it.eng.serviceregistry.test;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import javax.xml.registry.infomodel.ClassificationScheme;

/**
 * Example to create a new Taxonomy (ClassificationScheme)
 */
public class TestCreateTaxonomy 
{
	
	public static void main(String[] args) 
	{
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new JAXRServiceRegistryImpl();
			serviceRegistry.initRegistry();
			ClassificationScheme aTechTaxonomy = serviceRegistry.newClassificationScheme("TechnologyTypeTaxonmy", "Taxonomy to Classify Service based on service type");
			serviceRegistry.publishClassificationScheme(aTechTaxonomy);
			// Each call adds one value to the same scheme object returned above. The scheme name
			// spelled here must match the name TestDeleteTaxononomy looks up, or that program will
			// not find this scheme.
			serviceRegistry.addValueToClassificationScheme(aTechTaxonomy, "Servizi Java");
			serviceRegistry.addValueToClassificationScheme(aTechTaxonomy, "Servizi .NET");
			serviceRegistry.addValueToClassificationScheme(aTechTaxonomy, "Servizi Cobol");
			serviceRegistry.finalizeRegistry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
	
}
