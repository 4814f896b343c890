/*
 * Tests the dynamic-data backup and delete jobs against live MySQL databases smx and smx-bck,
 * which each test fills with instances of its own. instance() inserts a linked row chain per
 * process instance and records its ids, rows() counts those ids in either database, and cleanUp()
 * deletes them from both after every test. Standalone programs run through printed(), which
 * captures their console output. Service calls reach the HTTP server started once on port 9092
 * before all tests.
 */
package it.eng.spagosoa.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.eng.spagosoa.components.jobs.BckDynDataProxy;
import it.eng.spagosoa.components.jobs.ParametersType;
import it.eng.spagosoa.components.jobs.del.DelDynDataProxy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

import it.eng.spagosoa.components.jobs.standin.DynDataServer;

/** The backup and delete jobs of the dynamic data, on rows of their own in smx and smx-bck. */
public class DynamicDataJobsTest {

	/**
	 * Each entry is "TABLE.KEY_COLUMN", split on the dot by rows() and cleanUp(); position i
	 * matches index i of the id arrays built by instance().
	 */
	private static final String[] TABLES = { "INSTANCE_ITER.ID_ITER", "INSTANCE_SA.ID_INSTANCE_SA",
			"JOURNAL_INSTANCE_SERVICE.ID_JOURNAL_INSTANCE_SERVICE", "LOG_JOURNAL.ID_LOG_JOURNAL",
			"RELEVANT_DATA.ID_RELEVANT_DATA", "RELEVANT_DATA_INSTANCE_SA.ID_INSTANCE_SA" };
	private static HttpServer server;
	/**
	 * Id arrays of every instance made in the current test, so cleanUp() can remove them
	 * afterwards.
	 */
	private final List<long[]> instances = new ArrayList<long[]>();
	private final List<Long> assemblies = new ArrayList<Long>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = DynDataServer.start(9092);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static Connection connect(String db) throws Exception {
		// Every helper opens its own connection and leaves JDBC's default auto-commit on, so
		// inserted rows are already committed when the jobs read them.
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/" + db, "smx", "<password>");
	}

	private static long insert(String sql, Object... values) throws Exception {
		try (Connection c = connect("smx"); PreparedStatement st = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < values.length; i++) st.setObject(i + 1, values[i]);
			st.executeUpdate();
			ResultSet keys = st.getGeneratedKeys();
			// Gives 0 when the table returns no generated key, as for the
			// RELEVANT_DATA_INSTANCE_SA link row, whose result is ignored.
			return keys.next() ? keys.getLong(1) : 0;
		}
	}

	/** A process instance with all its dynamic rows: ids by TABLES; iter 0 makes a new one. */
	private long[] instance(String assembly, long version, String start, long iter) throws Exception {
		// Every call makes a new SERVICE_ASSEMBLY row, even for a name and version already used,
		// and records it for cleanup.
		long sa = insert("insert into SERVICE_ASSEMBLY (NAME, SA_VERSION, STATE) values (?, ?, 0)", assembly, version);
		assemblies.add(sa);
		// Passing an existing iteration id instead lets two instances share one INSTANCE_ITER row.
		if (iter == 0) iter = insert("insert into INSTANCE_ITER (UNIQUE_ITER_INSTANCE_KEY) values ('h9')");
		long[] ids = new long[6];
		ids[0] = iter;
		ids[1] = insert("insert into INSTANCE_SA (ID_ITER, ID_ASSEMBLY, STARTDATE, STATE) values (?, ?, ?, 0)", iter, sa, Timestamp.valueOf(start));
		ids[2] = insert("insert into JOURNAL_INSTANCE_SERVICE (ID_INSTANCE_SA) values (?)", ids[1]);
		ids[3] = insert("insert into LOG_JOURNAL (ID_JOURNAL_INSTANCE_SERVICE, LOG) values (?, '<h9/>')", ids[2]);
		ids[4] = insert("insert into RELEVANT_DATA (ID_LOG_JOURNAL, VALUE) values (?, 'h9')", ids[3]);
		insert("insert into RELEVANT_DATA_INSTANCE_SA values (?, ?)", ids[1], ids[4]);
		// RELEVANT_DATA_INSTANCE_SA is keyed by the instance id, so its slot repeats ids[1].
		ids[5] = ids[1];
		instances.add(ids);
		return ids;
	}

	/** One digit per table of TABLES: how many of the instance's rows the database holds. */
	private static String rows(String db, long[] ids) throws Exception {
		StringBuilder found = new StringBuilder();
		try (Connection c = connect(db)) {
			for (int i = 0; i < TABLES.length; i++) {
				String[] t = TABLES[i].split("\\.");
				PreparedStatement st = c.prepareStatement("select count(*) from " + t[0] + " where " + t[1] + " = ?");
				st.setLong(1, ids[i]);
				ResultSet rs = st.executeQuery();
				rs.next();
				// Counts are appended without separators, so each digit is one table only while
				// counts stay below 10; "100000" means only the INSTANCE_ITER row is left.
				found.append(rs.getLong(1));
			}
		}
		return found.toString();
	}

	@After
	public void cleanUp() throws Exception {
		for (String db : new String[] { "smx", "smx-bck" }) {
			try (Connection c = connect(db)) {
				for (long[] ids : instances)
					for (int i = 0; i < TABLES.length; i++) {
						String[] t = TABLES[i].split("\\.");
						// A row missing from a database, or an iteration id shared by two
						// instances, just deletes nothing the second time.
						c.createStatement().executeUpdate("delete from " + t[0] + " where " + t[1] + " = " + ids[i]);
					}
				for (Long sa : assemblies) c.createStatement().executeUpdate("delete from SERVICE_ASSEMBLY where ID_ASSEMBLY = " + sa);
			}
		}
	}

	private static String printed(Runnable program) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush makes every println reach the buffer, and the finally block restores the real
		// stream even when the program throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	public void standaloneBackupCopiesTheInstancesOfTheAssemblyAndDays() throws Exception {
		long[] inRange = instance("TalendTest", 1, "2007-07-10 23:59:00", 0);
		// Starts exactly at midnight after inRange, so the two results together pin the end of the
		// day range.
		long[] nextDay = instance("TalendTest", 1, "2007-07-11 00:00:00", 0);
		long[] otherVersion = instance("TalendTest", 2, "2007-07-08 00:00:00", 0);
		String out = printed(() -> TestCallBackupScriptStandalone.main(null));
		// Only inRange matches both assembly and days, so the report counts one INSTANCE_SA row.
		assertTrue(out, out.contains("<TABLE name='INSTANCE_SA' rows='1' />"));
		assertEquals("111111", rows("smx-bck", inRange));
		assertEquals("000000", rows("smx-bck", nextDay));
		assertEquals("000000", rows("smx-bck", otherVersion));
		// Backup copies without removing: the source rows stay in smx.
		assertEquals("111111", rows("smx", inRange));
	}

	@Test
	public void standaloneDeleteRemovesTheSameRowsAndKeepsAnIterationStillInUse() throws Exception {
		long[] nextDay = instance("TalendTest", 1, "2007-07-11 00:00:00", 0);
		// Shares nextDay's iteration, which nextDay still uses, so the delete keeps that
		// INSTANCE_ITER row.
		long[] inRange = instance("TalendTest", 1, "2007-07-06 00:00:00", nextDay[0]);
		long[] alone = instance("TalendTest", 1, "2007-07-07 00:00:00", 0);
		printed(() -> TestCallDeleteScriptStandalone.main(null));
		// All rows except the shared iteration are gone.
		assertEquals("100000", rows("smx", inRange));
		// An iteration used by no other instance is deleted with its instance.
		assertEquals("000000", rows("smx", alone));
		assertEquals("111111", rows("smx", nextDay));
	}

	@Test
	public void servicesBackUpAndDeleteThroughTheStandIn() throws Exception {
		long[] caller = instance("httpCaller", 1, "2010-01-01 00:00:00", 0);
		long[] order = instance("order", 3, "2010-01-01 00:00:00", 0);
		String out = printed(() -> CallBackupDataService.main(null));
		// The service reports quote attributes with double quotes, while the standalone report
		// uses single quotes.
		assertTrue(out, out.contains("<RESULT job=\"backup\" serviceAssemblyName=\"httpCaller\">"));
		assertEquals("111111", rows("smx-bck", caller));
		assertEquals("000000", rows("smx-bck", order));
		out = printed(() -> CallDelDataService.main(null));
		assertTrue(out, out.contains("<TABLE name=\"RELEVANT_DATA\" rows=\"1\"/>"));
		// The delete service removes order and keeps httpCaller, the reverse of the backup's
		// choice.
		assertEquals("000000", rows("smx", order));
		assertEquals("111111", rows("smx", caller));
	}

	@Test
	public void noAttributesCoverAllDataAndAnEmptyRangeChangesNothing() throws Exception {
		long[] mine = instance("h9-jobs-test", 1, "2011-02-03 04:05:06", 0);
		BckDynDataProxy backup = new BckDynDataProxy();
		backup.setEndpoint("http://localhost:9092/bckdyndata/");
		// A ParametersType with no attributes set backs up all data, so this instance is copied
		// whatever its assembly or date.
		backup.run(new ParametersType());
		assertEquals("111111", rows("smx-bck", mine));

		DelDynDataProxy delete = new DelDynDataProxy();
		delete.setEndpoint("http://localhost:9092/deldyndata/");
		it.eng.spagosoa.components.jobs.del.ParametersType range = new it.eng.spagosoa.components.jobs.del.ParametersType();
		range.setFromDate("01/01/1901");
		range.setToDate("02/01/1901");
		Document result = (Document) delete.run(range);
		// item(4) is the fifth TABLE element of the result, which must be INSTANCE_SA.
		assertEquals("INSTANCE_SA", result.getElementsByTagName("TABLE").item(4).getAttributes().getNamedItem("name").getNodeValue());
		assertEquals("0", result.getElementsByTagName("TABLE").item(4).getAttributes().getNamedItem("rows").getNodeValue());
		// No instance started in the 1901 range, so the delete reports 0 rows and this instance
		// stays in smx.
		assertEquals("111111", rows("smx", mine));
	}
}
