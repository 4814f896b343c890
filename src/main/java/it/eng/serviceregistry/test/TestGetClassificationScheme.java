/*
 * Walks every classification scheme in the registry and prints its name, followed by each of its
 * values, each wrapped in square brackets.
 */
package it.eng.serviceregistry.test;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import java.util.List;

import javax.xml.registry.infomodel.ClassificationScheme;

public class TestGetClassificationScheme {
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new JAXRServiceRegistryImpl();
			serviceRegistry.initRegistry();
			List <ClassificationScheme> schemes = serviceRegistry.getAllClassificationScheme();
			for (ClassificationScheme scheme: schemes)
			{
				System.out.println("Taxonomy ["+scheme.getName().getValue()+"]");
				// The values are fetched by the scheme's name string rather than by the scheme
				// object. Each pass therefore uses a separate name-based call, keyed on the name
				// just printed.
				List <String> valueForTaxonomy = serviceRegistry.getClassificationSchemeValues(scheme.getName().getValue());
				for (String value: valueForTaxonomy){
					System.out.println("Value ["+value+"]");
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
