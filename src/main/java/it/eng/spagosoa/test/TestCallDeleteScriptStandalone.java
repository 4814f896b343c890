/*
 * Runs the delete Groovy script in-process the same way as the backup runner. It reads the script
 * from a fixed source-tree path, binds connection settings for a single database, the run mode and
 * an XML parameter message, then evaluates it with a GroovyShell. Unlike the backup runner, it
 * sets no keys for a target database.
 */
package it.eng.spagosoa.test;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.FileInputStream;

/**
 * Lancia lo script che esegue la cancellazione (modalità standalone, senza SOLite)
 */
public class TestCallDeleteScriptStandalone {
	
	public static void main(String[] args) {
        
        try {

        	FileInputStream is = new FileInputStream("src/main/resources/groovyscript/deleteDynamicData.groovy");
        	Binding binding = new Binding();
        	
        	//DB with source data
    		binding.setVariable("metadb.driver", "com.mysql.jdbc.Driver");
    		binding.setVariable("metadb.user", "smx");
    		binding.setVariable("metadb.password", "<password>");
    		binding.setVariable("metadb.url", "jdbc:mysql://dbhost.example:3306/smx");
    		
    		//mode: standalone -  soite
    		binding.setVariable("mode", "standalone");
    		
    		//parameters, to avoid deleting all data
    		//<PARAMETERS serviceAssemblyName="string" serviceAssemblyVersion="int" fromDate="date" toDate="date"/>
    		String inputMsg = createInputString("TalendTest", 1, "06/07/2007", "10/07/2007");
    		binding.setVariable("xmlInputMessage", inputMsg);
    		
        	GroovyShell shell = new GroovyShell(binding);
        	try {
        		// Binding entries reach the script as variables under these exact keys, and the
        		// finally closes the stream even if evaluation fails.
        		shell.evaluate(is);
        	} finally {
        		is.close();
        	}

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Works the same as the backup runner's builder: null arguments are left out, and a version of
	 * 1 is written as serviceAssemblyVersion='1'.
	 */
	public static String createInputString(String saName, Integer saVersion, String fromDate, String toDate) {
		StringBuffer parameters = new StringBuffer("<PARAMETERS");
		if (saName != null) parameters.append( " serviceAssemblyName='" + saName + "' ");
		if (saVersion != null) parameters.append( " serviceAssemblyVersion='" + saVersion.intValue() +"' ");
		if (fromDate != null) parameters.append(" fromDate='" + fromDate + "' ");
		if (toDate != null) parameters.append( " toDate='" + toDate +"' ");
		parameters.append("/>");
		return parameters.toString();
	}
}
