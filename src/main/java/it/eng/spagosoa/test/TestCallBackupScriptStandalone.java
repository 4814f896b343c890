/*
 * Runs the backup Groovy script in-process. It reads the script from a fixed source-tree path and
 * fills a Binding with connection settings for the source and target databases, the run mode and
 * an XML parameter message. It then evaluates the script with a GroovyShell. The script sees each
 * Binding entry as a variable under its exact key, so these keys must match the names the script
 * reads.
 */
package it.eng.spagosoa.test;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.FileInputStream;

/**
 * Lancia lo script che esegue il backup (modalità standalone, senza SOLite)
 */
public class TestCallBackupScriptStandalone {
	
	public static void main(String[] args) {
        
        try {

        	FileInputStream is = new FileInputStream("src/main/resources/groovyscript/backupDynamicData.groovy");
        	Binding binding = new Binding();
        	
        	//DB with source data
    		binding.setVariable("metadb.driver", "com.mysql.jdbc.Driver");
    		binding.setVariable("metadb.user", "smx");
    		binding.setVariable("metadb.password", "<password>");
    		binding.setVariable("metadb.url", "jdbc:mysql://dbhost.example:3306/smx");
    		
    		//DB where data is copied
    		binding.setVariable("metadb-bck.driver", "com.mysql.jdbc.Driver");
    		binding.setVariable("metadb-bck.user", "smx");
    		binding.setVariable("metadb-bck.password", "<password>");
    		binding.setVariable("metadb-bck.url", "jdbc:mysql://localhost:3306/smx-bck");
    		
    		//mode: standalone -  soite
    		binding.setVariable("mode", "standalone");
    		
    		//parameters, to avoid full backup
    		//<PARAMETERS serviceAssemblyName="string" serviceAssemblyVersion="int" fromDate="date" toDate="date"/>
    		String inputMsg = createInputString("TalendTest", 1, "06/07/2007", "10/07/2007");
    		binding.setVariable("xmlInputMessage", inputMsg);
    		
        	GroovyShell shell = new GroovyShell(binding);
        	try {
        		// The stream is closed in finally, so it is released even when evaluating the
        		// script throws.
        		shell.evaluate(is);
        	} finally {
        		is.close();
        	}

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Builds a self-closing PARAMETERS element with one single-quoted attribute per non-null
	 * argument, and each attribute carries a space on both sides. For example,
	 * createInputString("A", 1, null, null) gives <PARAMETERS serviceAssemblyName='A'
	 * serviceAssemblyVersion='1' />, and four nulls give <PARAMETERS/>.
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
