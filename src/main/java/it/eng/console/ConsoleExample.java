package it.eng.console;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanFilter;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Serves the example page of the console tags (src/main/webapp) in embedded Tomcat under
 * /Spagic, the context path the tags write into their links. Run from the project's root; the
 * argument is the port (8090 when absent).
 */
public class ConsoleExample {

	public static void main(String[] args) throws Exception {
		// A non-numeric first argument stops startup with NumberFormatException; any further
		// arguments are ignored.
		Tomcat tomcat = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Console tags example: http://localhost:" + tomcat.getConnector().getPort() + "/Spagic/");
		tomcat.getServer().await();
	}

	public static Tomcat start(int port) throws LifecycleException {
		Tomcat tomcat = new Tomcat();
		// Each port gets its own base directory under the temp directory, so instances on
		// different ports keep apart.
		tomcat.setBaseDir(new File(System.getProperty("java.io.tmpdir"), "console-tomcat-" + port).getAbsolutePath());
		tomcat.setPort(port);
		// Requesting the connector creates it on the port set above; without this call the server
		// may open no HTTP port.
		tomcat.getConnector();
		Context context = tomcat.addWebapp("/Spagic", new File("src/main/webapp").getAbsolutePath());
		// The TLD is in META-INF of a class path directory (the build's classes), not of a jar: scan
		// directories and leave the library jars out.
		StandardJarScanner scanner = (StandardJarScanner) context.getJarScanner();
		scanner.setScanAllDirectories(true);
		StandardJarScanFilter filter = new StandardJarScanFilter();
		filter.setTldSkip("*.jar");
		filter.setPluggabilitySkip("*.jar");
		scanner.setJarScanFilter(filter);
		tomcat.start();
		return tomcat;
	}
}
