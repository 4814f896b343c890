/*
 * Prints, one per line, the value strings of two classification schemes chosen by name, "Business"
 * and then "Eventi della Vita", and closes the registry in the finally block.
 */
package it.eng.serviceregistry.test;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import java.util.List;

public class TestFindClassificationSchemeValues {
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new JAXRServiceRegistryImpl();
			serviceRegistry.initRegistry();
			// The scheme is chosen by the name string passed here, not by a scheme object as in
			// TestCreateTaxonomy.
			List <String> valueForBusiness = serviceRegistry.getClassificationSchemeValues("Business");
			for (String str: valueForBusiness){
				System.out.println(str);
			}
			List <String> valueForEventiDellaVita = serviceRegistry.getClassificationSchemeValues("Eventi della Vita");
			for (String str: valueForEventiDellaVita){
				System.out.println(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
