/*
 * Checks what the listeners configured in conf/servicemix.xml print to standard output and log
 * through log4j, by running the shipped container through EsbContainerTest's helpers and capturing
 * both channels. The second test checks what ServiceAssemblyListener prints while a minimal
 * service assembly is deployed, started, stopped, shut down and undeployed in an embedded
 * container. Both tests swap System.out for a buffer and restore it in finally, after the
 * container is stopped, so lines printed during shutdown are captured too.
 */
package it.eng.spagosoa.smx.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import it.eng.spagosoa.smx.components.EsbContainerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.InOut;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.servicemix.client.DefaultServiceMixClient;
import org.apache.servicemix.jbi.container.JBIContainer;
import org.apache.servicemix.jbi.framework.DeploymentService;
import org.apache.servicemix.jbi.jaxp.StringSource;
import org.junit.Test;

/** What the listeners of conf/servicemix.xml write about the container's exchanges and endpoints. */
public class ListenersTest {

	@Test
	public void listenersReportEndpointsExchangesAttachmentsAndFaults() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		StringWriter logged = new StringWriter();
		// SimpleLayout writes "LEVEL - message", which is why the log assertions look for "INFO -
		// ".
		Logger.getLogger(SimpleExchangeListener.class).addAppender(new WriterAppender(new SimpleLayout(), logged));
		System.setOut(new PrintStream(printed, true));
		try {
			// start boots a fresh context of the shipped config, so the endpoint REGISTERED lines
			// are printed into the buffer.
			DefaultServiceMixClient client = EsbContainerTest.start();
			InOut withAttachment = EsbContainerTest.inOut("attachmentsToContent", "<doc/>");
			withAttachment.getInMessage().addAttachment("a", EsbContainerTest.attachment("A", "text/plain"));
			EsbContainerTest.request(withAttachment);

			InOnly failing = client.createInOnlyExchange();
			failing.setService(EsbContainerTest.service("attachmentsToContent"));
			// A body that is not XML makes attachmentsToContent fail, so its fault content is
			// printed and the exchange ends in ERROR.
			failing.getInMessage().setContent(new StringSource("no xml"));
			client.sendSync(failing);
			assertEquals(ExchangeStatus.ERROR, failing.getStatus());
		} finally {
			// Stopping the container before restoring System.out puts the UNREGISTERED lines into
			// the buffer.
			EsbContainerTest.stopContainer();
			System.setOut(stdout);
		}
		String out = printed.toString();
		assertTrue(out.contains(" REGISTERED InternalEndpoint [splitter] Service[{urn:esb}splitter"));
		assertTrue(out.contains(" REGISTERED ExternalEndpoint [poller] Service[{urn:esb}poller"));
		assertTrue(out.contains(" >>>>>>>>>>>> There are attachments in IN Message "));
		assertTrue(out.contains(" >>>>>>>>>>>> NO attachments in OUT Message "));
		assertTrue(out.contains("********** FAULT CONTENT **********"));
		assertTrue(out.contains("<ERROR>AttachmentsToMessageContent produced a null message</ERROR>"));
		assertTrue(out.contains(" UNREGISTERED InternalEndpoint [splitter]"));
		String log = logged.toString();
		assertTrue(log.contains("INFO - Service: {urn:esb}attachmentsToContent"));
		assertTrue(log.contains("INFO - Sender: "));
	}

	/** ServiceMix 3.3.2 fires no assembly DEPLOYED or UNDEPLOYED event, so those lines never print. */
	@Test
	public void assemblyListenerPrintsLifecycleOfADeployedAssembly() throws Exception {
		// The temporary directory is created inside target, which must already exist.
		File root = Files.createTempDirectory(new File("target").toPath(), "sa").toFile();
		File descriptor = new File(root, "sa/META-INF/jbi.xml");
		descriptor.getParentFile().mkdirs();
		// The descriptor has no service units, so deploying it needs no installed components.
		Files.write(descriptor.toPath(), ("<jbi xmlns='http://java.sun.com/xml/ns/jbi' version='1.0'><service-assembly>"
				+ "<identification><name>testSA</name><description>-</description></identification>"
				+ "</service-assembly></jbi>").getBytes());
		JBIContainer container = new JBIContainer();
		container.setUseMBeanServer(false);
		container.setCreateMBeanServer(false);
		// Putting the container's root dir under the temporary directory keeps its install and
		// deploy folders apart from any other run.
		container.setRootDir(new File(root, "smx").getPath());
		ServiceAssemblyListener listener = new ServiceAssemblyListener();
		// The listener is given the container before it is added as a listener.
		listener.setContainer(container);
		container.addListener(listener);
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			container.init();
			container.start();
			DeploymentService deployer = container.getDeploymentService();
			// deploy is given the unpacked assembly directory, whose META-INF/jbi.xml names it
			// testSA.
			deployer.deploy(new File(root, "sa").getPath());
			deployer.start("testSA");
			deployer.stop("testSA");
			deployer.shutDown("testSA");
			deployer.undeploy("testSA");
		} finally {
			container.shutDown();
			System.setOut(stdout);
		}
		String out = printed.toString();
		int started = out.indexOf(" ASSEMBLY [testSA] STARTED ");
		int stopped = out.indexOf(" ASSEMBLY [testSA] STOPPED ");
		int shutDown = out.indexOf(" ASSEMBLY [testSA] SHUTDOWN ");
		// A missing line gives -1, so started >= 0 together with started < stopped < shutDown
		// proves that all three lines were printed, in that order.
		assertTrue(out, started >= 0 && started < stopped && stopped < shutDown);
	}
}
