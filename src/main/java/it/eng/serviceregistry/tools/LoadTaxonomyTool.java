/*
 * Reads a text file named by the first argument and publishes its contents to a service registry
 * as classification schemes and their values. The registry is initialized first. Each taxonomy
 * header publishes a new scheme, and the value lines after it are added to the scheme most
 * recently published.
 */
package it.eng.serviceregistry.tools;

import it.eng.serviceregistry.IServiceRegistry;
import it.eng.serviceregistry.JAXRServiceRegistryImpl;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.xml.registry.infomodel.ClassificationScheme;

public class LoadTaxonomyTool
{
    public static void main(String[] args)

    {	
        BufferedReader br = null;
        IServiceRegistry serviceRegistry=null;
        try
        {
        	serviceRegistry = new JAXRServiceRegistryImpl();
        	serviceRegistry.initRegistry();
        	
        	// With no argument this throws, and the catch below prints the exception.
        	String fileName=args[0];
        	 br = new BufferedReader(new FileReader(fileName));
        	
        	 String line=null;
        	 
        	 String taxonomyName = null;
        	 ClassificationScheme tax=null;
        	 
        	 // Lines starting with '#' name a new taxonomy; other lines hold a value after a two-character prefix
        	 while ((line = br.readLine()) != null)
             {
        		 if (line.startsWith("#")){
        			 taxonomyName=line.substring(1);        			
        			 System.out.println(" taxonomy ["+taxonomyName+"]");
        			 tax = serviceRegistry.newClassificationScheme(taxonomyName,taxonomyName);
        		 	 // Keep the returned scheme, since later value lines are added to it.
        		 	 tax=serviceRegistry.publishClassificationScheme(tax);
        		 }else{
        			 // For example, "- red" yields "red"; a line shorter than two characters
        			 // throws and ends the loop.
        			 String classificationValue=line.substring(2);
        			 
        			 System.out.println("Add Value["+classificationValue+"]");
        			 // Value lines before any header pass a null scheme.
        			 serviceRegistry.addValueToClassificationScheme(tax, classificationValue);
	        		
        		 }
	        	 
	        		 
             }
	
            
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                br.close();
            }
            catch (Exception ioe)
            {
                ioe.printStackTrace();
            }
            // This runs after both success and failure.
            serviceRegistry.finalizeRegistry();
        }
    }

}
