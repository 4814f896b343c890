/*
 * Starts an Axis SimpleAxisServer on port 8193 from stubs/restart1.wsdd once for the class, and
 * runs the generated restart client against it. The tests cover the TestRestart main program's
 * printed output, the proxy's endpoint switching and stub reuse, and the locator's port lookup and
 * address checks. The expected answers come from the service deployed there: a positive restarted
 * id for id 7, and an error message for -7.
 */
package it.eng.spagosoa.smx.components.restart.client;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the restart client against the stand-in service, started here as the README starts it. */
public class RestartClientTest {

	private static final String ADDRESS = "http://localhost:8193/restart1";

	private static SimpleAxisServer server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider("stubs/restart1.wsdd"));
		// Binding the socket here makes the class fail at once if port 8193 is already taken.
		server.setServerSocket(new ServerSocket(8193));
		// The argument makes the server thread a daemon, so it cannot keep the JVM alive after the
		// tests.
		server.start(true);
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	@Test
	public void testRestartPrintsAResultPerModifiedMessage() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output goes to a buffer while main runs and is restored in finally even if main
		// throws.
		System.setOut(new PrintStream(printed, true));
		try {
			TestRestart.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// (?s) lets .* cross lines; the output must end with a result whose id is positive and
		// whose error message is null.
		assertTrue(printed.toString(), printed.toString().matches("(?s).*\ngetRestartedInstanceId: [1-9]\\d*\\s+getErrorMessage: null\\s*"));
	}

	@Test
	public void proxyRestartsThroughOneStubAtTheAddressSet() throws Exception {
		RestartServiceProxy proxy = new RestartServiceProxy();
		RestartService stub = proxy.getRestartService();
		// Before any change, the proxy uses the locator's default address.
		assertEquals(new RestartServiceServiceLocator().getRestartServiceAddress(), proxy.getEndpoint());
		proxy.setEndpoint("http://localhost:8193/elsewhere");
		try {
			// With no service at that path the call throws AxisFault, whose fault string names the
			// path.
			proxy.restartMultipleInstances(new long[] {1});
			fail("no service at /elsewhere");
		} catch (AxisFault expected) {
			assertTrue(expected.getFaultString(), expected.getFaultString().contains("elsewhere"));
		}
		proxy.setEndpoint(ADDRESS);
		RestartResult[] results = proxy.restartMultipleInstances(new long[] {7, -7});
		assertEquals(2, results.length);
		assertTrue(results[0].getRestartedInstanceId() > 0);
		assertNull(results[0].getErrorMessage());
		assertNotNull(results[1].getErrorMessage());
		RestartResult single = proxy.restartSingleInstance(7, new ModifiedMessage[] {new ModifiedMessage(3, "<changed/>")});
		// Each restart gets a higher id than the one before.
		assertTrue(single.getRestartedInstanceId() > results[0].getRestartedInstanceId());
		// Changing the endpoint keeps the same stub instance.
		assertSame(stub, proxy.getRestartService());
	}

	@Test
	public void locatorGivesThePortOnlyForRestartService() throws Exception {
		RestartServiceServiceLocator locator = new RestartServiceServiceLocator();
		locator.setEndpointAddress("RestartService", ADDRESS);
		RestartService port = (RestartService) locator.getPort(RestartService.class);
		assertEquals(1, port.restartMultipleMessages(new ModifiedMessage[] {new ModifiedMessage(9, null)}).length);
		try {
			// Only the RestartService interface has a port; any other interface throws
			// ServiceException.
			locator.getPort(Runnable.class);
			fail("no port for Runnable");
		} catch (ServiceException expected) {
		}
		try {
			locator.setEndpointAddress("OtherService", ADDRESS);
			fail("no port OtherService");
		} catch (ServiceException expected) {
		}
		// An address that is not a URL is accepted when set and rejected only when the port is
		// created.
		locator.setRestartServiceEndpointAddress("no address");
		try {
			locator.getRestartService();
			fail("malformed address");
		} catch (ServiceException expected) {
		}
	}
}
