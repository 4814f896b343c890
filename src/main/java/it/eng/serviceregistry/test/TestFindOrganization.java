/*
 * Lists every organization in the registry and prints each one's name.
 */
package it.eng.serviceregistry.test;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import java.util.List;

import javax.xml.registry.infomodel.Organization;

public class TestFindOrganization 
{
	public static void main(String[] args) 
	{
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new JAXRServiceRegistryImpl();
			serviceRegistry.initRegistry();
			List <Organization> orgs = serviceRegistry.getAllOrganizations();
			for (Organization org: orgs){
				// print, not println, writes the names back to back with no separator. Two
				// organizations "A" and "B" therefore appear as "AB".
				System.out.print(org.getName().getValue());
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
