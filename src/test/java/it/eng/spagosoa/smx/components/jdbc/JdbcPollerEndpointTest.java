/*
 * Runs a JDBC poller endpoint with a nested sub-query in an embedded container against a MySQL
 * database and checks what a receiver component gets. Rows with keys above the initial key arrive
 * as XML messages of at most rowsInMessage rows each, with sub-query rows nested under their
 * parent, and the highest key sent is stored in KEY_VALUES under the commPointID. The test inserts
 * its own rows and, in finally, deletes them and its key row again. poller builds the endpoint
 * shared by both tests; the second test checks that validate rejects it without a commPointID.
 */
package it.eng.spagosoa.smx.components.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jbi.management.DeploymentException;
import javax.jbi.messaging.NormalizedMessage;
import javax.xml.namespace.QName;

import org.apache.servicemix.jbi.container.ActivationSpec;
import org.apache.servicemix.jbi.container.JBIContainer;
import org.apache.servicemix.jbi.event.ExchangeAdapter;
import org.apache.servicemix.jbi.event.ExchangeEvent;
import org.apache.servicemix.jbi.jaxp.SourceTransformer;
import org.apache.servicemix.tck.ReceiverComponent;
import org.junit.Test;

/** The poller on the example tables of poller-example.sql, with rows and a key of its own. */
public class JdbcPollerEndpointTest {

	private static final String URL = "jdbc:mysql://dbhost.example:3306/smx";
	/**
	 * The commPointID under which the poller keeps its last key in KEY_VALUES; that row is deleted
	 * in finally.
	 */
	private static final String POINT = "h4-poller-test";
	private static final QName TARGET = new QName("urn:test", "receiver");

	@Test
	public void sendsNewRowsWithTheirSubRowsInBatchesAndAdvancesTheKey() throws Exception {
		Connection c = DriverManager.getConnection(URL, "smx", "<password>");
		JBIContainer container = new JBIContainer();
		try {
			// The value "b&<c>" checks that column values are escaped in the XML.
			update(c, "INSERT INTO POLLER_ORDERS (ID, CUSTOMER) VALUES (990001,'a'),(990002,'b&<c>'),(990003,'c')");
			// Only order 990001 has lines, so only its ORDER element gets LINE children.
			update(c, "INSERT INTO POLLER_ORDER_LINES (ORDER_ID, LINE_NO, ITEM) VALUES (990001,1,'x'),(990001,2,'y')");
			container.setEmbedded(true);
			container.setUseMBeanServer(false);
			container.setCreateMBeanServer(false);
			container.init();
			// A TreeSet drops duplicate sender ids, so one sender gives a one-element set however
			// many exchanges were sent.
			final Set<Object> senders = new TreeSet<Object>();
			container.addListener(new ExchangeAdapter() {
				public void exchangeSent(ExchangeEvent event) {
					senders.add(event.getExchange().getProperty("org.apache.servicemix.senderEndpoint"));
				}
			});
			ReceiverComponent receiver = new ReceiverComponent(TARGET, "receiver");
			container.activateComponent(new ActivationSpec("receiver", receiver));

			StatementElement lines = new StatementElement();
			lines.setName("LINE");
			// The expected output nests each line only under its own order, so @ID is filled from
			// the ID of the current ORDER row.
			lines.setSql("SELECT LINE_NO, ITEM FROM POLLER_ORDER_LINES WHERE ORDER_ID = @ID ORDER BY LINE_NO");
			StatementElement orders = new StatementElement();
			orders.setName("ORDER");
			// "?" takes the last stored key, which starts from the initial key value 990000.
			orders.setSql("SELECT ID, CUSTOMER FROM POLLER_ORDERS WHERE ID > ? ORDER BY ID");
			orders.setSubQueries(new StatementElement[] { lines });
			JdbcPollerEndpoint poller = poller(orders);
			poller.setCommPointID(POINT);
			JdbcComponent jdbc = new JdbcComponent();
			jdbc.setEndpoints(new JdbcEndpointType[] { poller });
			container.activateComponent(new ActivationSpec("jdbc", jdbc));
			container.start();

			// After two messages the test waits a further second, so a third, unexpected message
			// would fail the count below.
			receiver.getMessageList().waitForMessagesToArrive(2);
			Thread.sleep(1000);
			List messages = receiver.getMessageList().getMessages();
			assertEquals(2, messages.size());
			// With rowsInMessage 2, rows 990001, 990002 and 990003 are split 2 + 1, and "b&<c>" is
			// escaped to "b&amp;&lt;c&gt;".
			assertEquals("<message><ORDER><ID>990001</ID><CUSTOMER>a</CUSTOMER>"
					+ "<LINE><LINE_NO>1</LINE_NO><ITEM>x</ITEM></LINE><LINE><LINE_NO>2</LINE_NO><ITEM>y</ITEM></LINE></ORDER>"
					+ "<ORDER><ID>990002</ID><CUSTOMER>b&amp;&lt;c&gt;</CUSTOMER></ORDER></message>", body(messages.get(0)));
			assertEquals("<message><ORDER><ID>990003</ID><CUSTOMER>c</CUSTOMER></ORDER></message>", body(messages.get(1)));
			// Every exchange reported as sent carried the poller endpoint as sender.
			assertEquals("[{urn:test}poller:poller]", senders.toString());
			PreparedStatement key = c.prepareStatement("SELECT VALUE FROM KEY_VALUES WHERE ID=?");
			key.setString(1, POINT);
			ResultSet rs = key.executeQuery();
			rs.next();
			// The stored key is the ID of the last row sent, 990003.
			assertEquals("990003", rs.getString(1));
		} finally {
			// The container is stopped before the cleanup, so polling has ended before the rows
			// are deleted.
			container.shutDown();
			update(c, "DELETE FROM POLLER_ORDER_LINES WHERE ORDER_ID BETWEEN 990001 AND 990003");
			update(c, "DELETE FROM POLLER_ORDERS WHERE ID BETWEEN 990001 AND 990003");
			PreparedStatement delete = c.prepareStatement("DELETE FROM KEY_VALUES WHERE ID=?");
			delete.setString(1, POINT);
			delete.executeUpdate();
			c.close();
		}
	}

	/** The poller on the example tables, all set but its commPointID. */
	private static JdbcPollerEndpoint poller(StatementElement root) {
		JdbcPollerEndpoint poller = new JdbcPollerEndpoint();
		poller.setService(new QName("urn:test", "poller"));
		poller.setEndpoint("poller");
		poller.setTargetService(TARGET);
		poller.setRefreshRate(200);
		poller.setDatabaseType("MySQL");
		poller.setDriver("com.mysql.jdbc.Driver");
		poller.setURL(URL);
		poller.setUserName("smx");
		poller.setPassword("<password>");
		poller.setKey("ID");
		poller.setInitialKeyValue("990000");
		// Sets the batch size that splits the three rows into two messages.
		poller.setRowsInMessage(2);
		poller.setRootStatement(root);
		return poller;
	}

	@Test
	public void aPollerWithoutCommPointIDIsNotDeployed() throws Exception {
		try {
			// validate alone, with no container, throws DeploymentException whose message names
			// commPointID.
			poller(new StatementElement()).validate();
			fail("validated without a commPointID");
		} catch (DeploymentException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("commPointID"));
		}
	}

	private static void update(Connection c, String sql) throws Exception {
		c.createStatement().executeUpdate(sql);
	}

	private static String body(Object message) throws Exception {
		String xml = new SourceTransformer().contentToString((NormalizedMessage) message);
		// Drops everything before the message root, such as the XML declaration.
		return xml.substring(xml.indexOf("<message>"));
	}
}
