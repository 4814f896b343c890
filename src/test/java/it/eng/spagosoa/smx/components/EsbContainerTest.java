/*
 * Tests the ESB services of the shipped container config end to end: each test builds an exchange,
 * sends it through a client and checks the returned content, attachments or status. start boots
 * the context and registers a listener that copies into the shared parts list the in message of
 * every active exchange the splitter endpoint sends. It stores the client in a static field that
 * inOut, request and service all use, so start must run before any of these helpers; ListenersTest
 * reuses them too. request sends synchronously, reads the fault or out message, ends the exchange
 * and strips the XML declaration so tests compare plain strings.
 */
package it.eng.spagosoa.smx.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import it.eng.spagosoa.smx.components.talend.ExampleJob;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.activation.DataHandler;
import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.InOut;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;
import javax.naming.Context;
import javax.xml.namespace.QName;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.servicemix.client.DefaultServiceMixClient;
import org.apache.servicemix.jbi.container.JBIContainer;
import org.apache.servicemix.jbi.event.ExchangeEvent;
import org.apache.servicemix.jbi.event.ExchangeListener;
import org.apache.servicemix.jbi.jaxp.SourceTransformer;
import org.apache.servicemix.jbi.jaxp.StringSource;
import org.apache.servicemix.jbi.util.ByteArrayDataSource;
import org.apache.xbean.spring.context.FileSystemXmlApplicationContext;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the ESB components, run in the container of conf/servicemix.xml. */
public class EsbContainerTest {

	/**
	 * Both fields are overwritten on every call to start, and stopContainer destroys whichever
	 * context was started last.
	 */
	static FileSystemXmlApplicationContext context;
	static DefaultServiceMixClient client;
	/** in messages of the exchanges that the splitter sends */
	static final List<NormalizedMessage> parts = new ArrayList<NormalizedMessage>();

	/** Starts the shipped config as org.apache.servicemix.Main does. */
	public static DefaultServiceMixClient start() throws Exception {
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		context = new FileSystemXmlApplicationContext("conf/servicemix.xml");
		JBIContainer container = (JBIContainer) context.getBean("jbi");
		container.addListener(new ExchangeListener() {
			public void exchangeSent(ExchangeEvent event) {
				MessageExchange me = event.getExchange();
				// Requiring ACTIVE keeps out the DONE or ERROR replies to the same exchanges. The
				// sender property, in service:endpoint form, picks out only the exchanges the
				// splitter sends.
				if (me.getStatus() == ExchangeStatus.ACTIVE && "{urn:esb}splitter:splitter".equals(me.getProperty("org.apache.servicemix.senderEndpoint"))) {
					// Container threads call the listener while the test thread reads or clears
					// the list, hence the lock on the list itself.
					synchronized (parts) {
						// Keeps the message object itself, so tests can later read its split
						// properties, attachments and content.
						parts.add(me.getMessage("in"));
					}
				}
			}

			public void exchangeAccepted(ExchangeEvent event) {
			}
		});
		// Sets the static client used by the other helpers as well as returning it, so callers in
		// other classes can make exchanges of their own.
		return client = new DefaultServiceMixClient(container);
	}

	@BeforeClass
	public static void startContainer() throws Exception {
		start();
	}

	@AfterClass
	public static void stopContainer() throws Exception {
		context.destroy();
	}

	public static QName service(String name) {
		// Every service of the config is in the urn:esb namespace, so "splitter" becomes
		// {urn:esb}splitter.
		return new QName("urn:esb", name);
	}

	/**
	 * Builds the exchange without sending it, so the caller can add attachments or properties
	 * first.
	 */
	public static InOut inOut(String service, String body) throws Exception {
		InOut me = client.createInOutExchange();
		me.setService(service(service));
		me.getInMessage().setContent(new StringSource(body));
		return me;
	}

	/** Sends the exchange and returns its out (or fault) content. */
	public static String request(MessageExchange me) throws Exception {
		client.sendSync(me);
		// A fault wins over the out message, so a failing service yields its fault text, not an
		// empty answer.
		NormalizedMessage out = me.getFault() != null ? me.getFault() : me.getMessage("out");
		String text = new SourceTransformer().contentToString(out);
		// The exchange is ended only after its content has been read into a string.
		client.done(me);
		// Removes a leading declaration, so "<?xml version=\"1.0\"?><doc/>" becomes "<doc/>".
		return text.replaceFirst("<\\?xml[^>]*\\?>", "");
	}

	public static DataHandler attachment(String text, String type) {
		return new DataHandler(new ByteArrayDataSource(text.getBytes(), type));
	}

	static String text(DataHandler dh) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		dh.writeTo(bytes);
		// Joins bytes and MIME type with "|", e.g. "hello|text/plain", so one assertion checks
		// both.
		return bytes.toString() + "|" + dh.getContentType();
	}

	@Test
	public void attachmentsBecomeBase64Elements() throws Exception {
		InOut me = inOut("attachmentsToContent", "<doc/>");
		me.getInMessage().addAttachment("a.txt", attachment("hello", "text/plain"));
		String out = request(me);
		// The attachment is moved into the body as a BASE64-ATTACHMENT element that carries its
		// name and content type as attributes.
		assertTrue(out, out.matches("<doc><BASE64-ATTACHMENT [^>]*>aGVsbG8=</BASE64-ATTACHMENT></doc>"));
		assertTrue(out, out.contains(" name=\"a.txt\"") && out.contains(" content-type=\"text/plain\""));
		// Once moved into the body, no attachment is left on the out message.
		assertTrue(me.getOutMessage().getAttachmentNames().isEmpty());
	}

	@Test
	public void base64ElementsBecomeAttachments() throws Exception {
		// Three elements: a named, typed one at top level, an unnamed one nested in x, and an
		// unnamed one at top level. Both unnamed ones have the same content.
		InOut me = inOut("contentToAttachments", "<doc><BASE64-ATTACHMENT name=\"a.txt\" content-type=\"text/plain\">"
				+ "aGVsbG8=</BASE64-ATTACHMENT><x><BASE64-ATTACHMENT>d29ybGQ=</BASE64-ATTACHMENT></x>"
				+ "<BASE64-ATTACHMENT>d29ybGQ=</BASE64-ATTACHMENT></doc>");
		// The elements are removed at any depth, so only the emptied x is left.
		assertEquals("<doc><x/></doc>", request(me));
		NormalizedMessage out = me.getOutMessage();
		// the two unnamed ones get a name each
		assertEquals(3, out.getAttachmentNames().size());
		assertEquals("hello|text/plain", text(out.getAttachment("a.txt")));
		for (Object name : out.getAttachmentNames()) {
			if (!"a.txt".equals(name)) {
				// Elements without a name get a generated one starting with "attachment", and
				// those without a content type default to application/octet-stream.
				assertTrue(((String) name).startsWith("attachment"));
				assertEquals("world|application/octet-stream", text(out.getAttachment((String) name)));
			}
		}
	}

	@Test
	public void splitterSendsBodyAndEachAttachment() throws Exception {
		// parts is static and filled by any splitter send, so it is emptied before each check.
		parts.clear();
		InOnly me = client.createInOnlyExchange();
		me.setService(service("splitter"));
		// The splitter needs this property; the second half of the test shows what happens without
		// it.
		me.setProperty("org.apache.servicemix.correlationId", "h4-split");
		me.getInMessage().setContent(new StringSource("<doc/>"));
		me.getInMessage().addAttachment("a", attachment("A", "text/plain"));
		me.getInMessage().addAttachment("b", attachment("B", "text/plain"));
		client.sendSync(me);
		assertEquals(ExchangeStatus.DONE, me.getStatus());
		// The parts are sent after the exchange is already DONE, so the test waits before counting
		// them.
		Thread.sleep(500);
		// The body plus two attachments make three parts.
		assertEquals(3, parts.size());
		int indexes = 0;
		for (NormalizedMessage part : parts) {
			// every part, the body too, carries count, index and corr-id
			assertEquals(3, part.getProperty("org.apache.servicemix.eip.splitter.count"));
			assertEquals(me.getExchangeId(), part.getProperty("org.apache.servicemix.eip.splitter.corrid"));
			// Summing rather than checking each index in turn leaves arrival order free: indexes
			// 0, 1 and 2 give 3.
			indexes += (Integer) part.getProperty("org.apache.servicemix.eip.splitter.index");
			// The part without attachments is the body, which must carry index 0.
			if (part.getAttachmentNames().isEmpty()) {
				assertEquals(0, part.getProperty("org.apache.servicemix.eip.splitter.index"));
				continue;
			}
			String name = (String) part.getAttachmentNames().iterator().next();
			// Each attachment part replaces the body with an empty ATTACHMENT element naming its
			// one attachment.
			assertEquals("<ATTACHMENT name=\"" + name + "\"/>",
					new SourceTransformer().contentToString(part).replaceFirst("<\\?xml[^>]*\\?>", ""));
		}
		assertEquals(0 + 1 + 2, indexes);

		// without a correlation id nothing goes on and the exchange is failed; so is an In-Out
		parts.clear();
		InOnly noId = client.createInOnlyExchange();
		noId.setService(service("splitter"));
		noId.getInMessage().setContent(new StringSource("<doc/>"));
		// With a timeout, sendSync returns true only if the exchange came back within five
		// seconds.
		assertTrue(client.sendSync(noId, 5000));
		assertEquals(ExchangeStatus.ERROR, noId.getStatus());
		InOut inOut = inOut("splitter", "<doc/>");
		client.sendSync(inOut);
		assertEquals(ExchangeStatus.ERROR, inOut.getStatus());
		// Only In-Only is taken; an In-Out is sent back in error with
		// UnsupportedOperationException.
		assertTrue(inOut.getError() instanceof UnsupportedOperationException);
		// The wait gives any stray part time to arrive before the list is checked as empty.
		Thread.sleep(300);
		assertTrue(parts.isEmpty());
	}

	@Test
	public void getResourcesListsTheBoundDataSource() throws Exception {
		// The query string is kept for "other" but is expected without it for metadb, as the two
		// assertions below show.
		String url = "jdbc:mysql://dbhost.example:3306/smx?useUnicode=true&characterEncoding=UTF-8";
		BasicDataSource other = new BasicDataSource();
		other.setUrl(url);
		// Binding into the container's JNDI subcontext makes getResources list this data source
		// next to the configured metadb.
		Context jdbc = (Context) ((JBIContainer) context.getBean("jbi")).getNamingContext().lookup("java:comp/env/jdbc");
		jdbc.bind("other", other);
		try {
			String out = request(inOut("getResources", "<list/>"));
			Document doc = DocumentHelper.parseText(out);
			assertEquals("jdbc:mysql://dbhost.example:3306/smx", doc.valueOf("/DATASOURCES/DATASOURCE[@name='metadb']/@url"));
			assertEquals(url, doc.valueOf("/DATASOURCES/DATASOURCE[@name='other']/@url"));
			// the password of the metadb is not disclosed
			assertFalse(out, out.contains("password&gt;"));
		} finally {
			// Unbinding in finally keeps the extra data source out of the other tests, which share
			// the same container.
			jdbc.unbind("other");
		}
	}

	@Test
	public void synchronizerAnswersWithTheInOnlyOfTheSameCorrelationId() throws Exception {
		InOut ok = inOut("synchronizer", "<doc>hi</doc>");
		ok.setProperty("org.apache.servicemix.correlationId", "h4-sync-ok");
		// With a correlation id set, the In-Out is answered with the same body that was sent.
		assertEquals("<doc>hi</doc>", request(ok));

		// attachmentsToContent fails on a body that is no XML: the fault listener answers
		InOut failing = inOut("synchronizer", "no xml");
		failing.setProperty("org.apache.servicemix.correlationId", "h4-sync-error");
		// The failure comes back as normal out content holding an errorMessage element, not as an
		// exchange error.
		assertEquals("<errorMessage><![CDATA[AttachmentsToMessageContent Failed ]]></errorMessage>", request(failing));

		// without a correlation id the In-Out is failed
		InOut noId = inOut("synchronizer", "<doc/>");
		// Without a correlation id the exchange still returns within the timeout, but in ERROR.
		assertTrue(client.sendSync(noId, 5000));
		assertEquals(ExchangeStatus.ERROR, noId.getStatus());
	}

	@Test
	public void talendCallerRunsTheJob() throws Exception {
		String order = "<message><ORDER><CUSTOMER>Rossi</CUSTOMER></ORDER></message>";
		// The CUSTOMER value reaches the job as customer=Rossi, next to the fixed origin=esb
		// parameter.
		assertEquals("<OK>Talend Caller is OK </OK>", request(inOut("talend", order)));
		// lastArgs is static, so it holds the arguments of the most recent run of ExampleJob in
		// this JVM.
		List<String> args = Arrays.asList(ExampleJob.lastArgs);
		assertTrue(args.contains("--context_param origin=esb"));
		assertTrue(args.contains("--context_param customer=Rossi"));

		// With customer "fail", ExampleJob throws and the caller answers with an ERROR element
		// instead.
		InOut failing = inOut("talend", order.replace("Rossi", "fail"));
		assertEquals("<ERROR>An error is occured in Talend Caller</ERROR>", request(failing));
	}

	@Test
	public void talendCallerPassesNoArgumentForAnEmptyXPath() throws Exception {
		request(inOut("talend", "<message><ORDER/></message>"));
		// ORDER has no CUSTOMER, so no customer argument is passed at all rather than an empty
		// one.
		assertEquals(Arrays.asList("--context_param origin=esb"), Arrays.asList(ExampleJob.lastArgs));
	}
}
