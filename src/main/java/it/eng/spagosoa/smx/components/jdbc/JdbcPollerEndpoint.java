/*
 * Polls a database on a fixed period and turns the rows of a configured root query, plus the rows
 * of nested sub-queries run for each parent row, into XML documents sent as one-way exchanges. A
 * separate key table, reached through its own connection settings, stores for each commPointID the
 * key-column value of the last row already delivered. Each poll binds that stored value into the
 * root query and moves it forward after sending. validate checks the configuration and fills in
 * the key-connection defaults, activate loads the drivers and makes sure the key table exists, and
 * poll does nothing until activate has set the active flag.
 */
package it.eng.spagosoa.smx.components.jdbc;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.jbi.management.DeploymentException;
import javax.jbi.messaging.ExchangeStatus;
import javax.jbi.messaging.InOnly;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.common.DefaultComponent;
import org.apache.servicemix.common.ServiceUnit;
import org.apache.servicemix.common.endpoints.PollingEndpoint;
import org.apache.servicemix.locks.LockManager;
import org.apache.servicemix.locks.impl.SimpleLockManager;

public class JdbcPollerEndpoint extends PollingEndpoint implements JdbcEndpointType {
	/**
	 * Default polling period in milliseconds (60000, one minute), handed to setPeriod by validate
	 * unless setRefreshRate changed it.
	 */
	private static final int DEFAULT_REFRESH_RATE = 60 * 1000;

    /**
     * Statements on the key table: its ID column holds the commPointID and its VALUE column the
     * last delivered key, and all values are bound through placeholders.
     */
    private static String KEY_QUERY = "SELECT VALUE FROM KEY_VALUES WHERE ID=?";
	private static String KEY_INSERT = "INSERT INTO KEY_VALUES (ID,VALUE) VALUES (?,?)";
	private static String KEY_UPDATE = "UPDATE KEY_VALUES SET VALUE=? WHERE ID=?";

	private static String MS_SQL_SERVER = "MS_SQL";
	private static String MySQL_SERVER = "MySQL";
	private static String Oracle_SERVER = "Oracle";
	private static String Sybase_SERVER = "Sybase";
	private static String DB2_SERVER = "DB2";
	private static String Postgre_SQL_SERVER = "Postgre_SQL";
	private static String JDBC_SERVER = "JDBC";

	/**
	 * Values accepted for databaseType by validate; the chosen one is also used as the prefix of
	 * the "_KEY_CREATE" lookup in the statements bundle.
	 */
	private static String[] supportedDatabases = { MS_SQL_SERVER, MySQL_SERVER, Oracle_SERVER, Sybase_SERVER, DB2_SERVER,Postgre_SQL_SERVER,JDBC_SERVER };

	private static final Log log = LogFactory.getLog(JdbcPollerEndpoint.class);

	// configuration attributes
	private String driver;
	private String URL;
	private String userName;
	private String password;
	/**
	 * Polling period in milliseconds, passed to setPeriod during validate.
	 */
	private int refreshRate;
	private String key;
	private String initialKeyValue;
	private String columnNameAsAttribute;
	private String rowNameAsAttribute;
	private String valueAsAttribute;
	/**
	 * Rows per outgoing message; 0 (the default) or a negative value puts every row of a poll into
	 * one message, because rowCount is at least 1 when it is compared.
	 */
	private int rowsInMessage;

	/**
	 * Selects this endpoint's row in the key table, so endpoints that share a key table keep
	 * separate positions as long as their IDs differ.
	 */
	private String commPointID;

	/**
	 * Top of the statement tree: its SQL runs on every poll with the stored key as its first
	 * parameter, and its sub-queries run once per returned row.
	 */
	private StatementElement rootStatement;

	/**
	 * Set only at the end of a successful activate and cleared by deactivate; poll returns at once
	 * while it is false.
	 */
	private boolean active;

	private String databaseType;

	private String keyDriver;
	private String keyUserName;
	private String keyPassword;
	private String keyURL;
	private String keyCreationStatement;

	/**
	 * Loaded in activate; getKeyCreationStatement reads from it only when no creation statement
	 * was set explicitly.
	 */
	private ResourceBundle statementsBundle;

	private File file;

	private LockManager lockManager;
	

	public JdbcPollerEndpoint() {
		super();
		init();
	}

	public JdbcPollerEndpoint(ServiceUnit serviceUnit, QName service,
			String endpoint) {
		super(serviceUnit, service, endpoint);
		init();
	}

	public JdbcPollerEndpoint(DefaultComponent component,
			ServiceEndpoint endpoint) {
		super(component, endpoint);
		init();
	}

	/**
	 * Resets every configuration field to null, zero or false and the refresh rate to its default;
	 * all three constructors call it after the superclass constructor.
	 */
	private void init() {
		driver = null;
		URL = null;
		userName = null;
		password = null;
		refreshRate = DEFAULT_REFRESH_RATE;
		key = null;
		initialKeyValue = null;
		columnNameAsAttribute = null;
		rowNameAsAttribute = null;
		valueAsAttribute = null;
		rowsInMessage = 0;
		rootStatement = null;
		commPointID = null;
		active = false;
		databaseType = null;
		keyDriver = null;
		keyUserName = null;
		keyPassword = null;
		keyURL = null;
		keyCreationStatement = null;
		statementsBundle = null;
	}

	/**
	 * Relies on validate having run first, since it uses keyDriver and the other key-connection
	 * fields that validate copies from the main settings. If anything here throws, active stays
	 * false and polling stays idle.
	 */
	public synchronized void activate() throws Exception {
		super.activate();
		log.debug("Loading driver " + driver);
		// Loading the driver classes registers them with DriverManager before any connection is
		// requested.
		Class.forName(this.driver);
		if (keyDriver != driver) {
			log.debug("Loading driver " + keyDriver);
			Class.forName(this.keyDriver);
		}

		statementsBundle = ResourceBundle.getBundle("it.eng.spagosoa.smx.components.jdbc.statements");

		// This connection is used only to create the key table; the probe below opens a connection
		// of its own.
		Connection conn = DriverManager.getConnection(keyURL, keyUserName,
				keyPassword);

		PreparedStatement stmt = null;

		try {
			// An UPDATE with its ID bound to null matches no row, so it changes nothing and fails
			// only when the statement itself cannot run. Any exception here, not only a missing
			// table, leads to the creation attempt.
			updateConditionKey(null, null);
			logger.debug("Table for keys already existing");
		} catch (Exception ex) {
			logger.debug("Trying to create table for keys");

			// If creation fails, the error is logged and rethrown, so activate ends before active
			// is set; the finally block still closes the statement and the connection.
			stmt = conn.prepareStatement(getKeyCreationStatement());

			try {
				stmt.executeUpdate();
				logger.debug("Table for keys created");
			} catch (Exception ex1) {
				logger.error("Unable to create table for keys", ex1);
				throw ex1;
			}
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} finally {
				if (conn != null) {
					conn.close();
				}
			}
		}

		// connect OK

		active = true;
	}

	/**
	 * Clearing active makes any poll that still fires return without touching the database.
	 */
	public synchronized void deactivate() throws Exception {
		super.deactivate();
		active = false;
	}

	/**
	 * Runs once per period; the whole poll, including sending every message, happens synchronously
	 * inside pollDatabase.
	 */
	public void poll() throws Exception {
		if (!active) {
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Scheduling polling with query "
					+ rootStatement.getSql());
		}

		pollDatabase();
	}

	public void process(MessageExchange messageExchange) throws Exception {
		// nothing to do here because it is a poller endpoint
	}

	/**
	 * The checks run in order and the first missing setting stops deployment; userName is not
	 * checked and may stay null. The key-connection defaults are filled and the period is set only
	 * after every check has passed.
	 */
	public void validate() throws DeploymentException {
		super.validate();

		if (databaseType == null) {
			throw new DeploymentException("You must specify a database property");
		}
		// check if the databaseType is in the supported list
		boolean databaseSupported = false;
		// Matching is exact and case-sensitive, so "mysql" is rejected while "MySQL" passes.
		for (int i = 0; i < supportedDatabases.length; i++) {
			if (supportedDatabases[i].equals(databaseType)) {
				databaseSupported = true;
				break;
			}
		}
		if (!databaseSupported) {
			throw new DeploymentException("Database not supported");
		}

		if (driver == null) {
			throw new DeploymentException("You must specify a driver property");
		}

		if (URL == null) {
			throw new DeploymentException("You must specify a URL property");
		}

		if (password == null) {
			throw new DeploymentException(
					"You must specify a password property");
		}

		if (rootStatement == null) {
			throw new DeploymentException(
					"You must specify a rootStatement property");
		}

		if (key == null) {
			throw new DeploymentException("You must specify a key property");
		}

		if (initialKeyValue == null) {
			throw new DeploymentException(
					"You must specify a initialKeyValue property");
		}

		// the stored key is found again only under this ID
		if (commPointID == null) {
			throw new DeploymentException(
					"You must specify a commPointID property");
		}

		// those values can be left out, defaults to the driver ones
		if (keyDriver == null) {
			// Each key-connection field falls back to the main one on its own, so setting only
			// keyURL still uses the main driver and credentials.
			keyDriver = driver;
		}

		if (keyUserName == null) {
			keyUserName = userName;
		}

		if (keyPassword == null) {
			keyPassword = password;
		}

		if (keyURL == null) {
			keyURL = URL;
		}

		// refreshRate is the polling period
		setPeriod(refreshRate);
	}

	public String getColumnNameAsAttribute() {
		return columnNameAsAttribute;
	}

	public void setColumnNameAsAttribute(String columnNameAsAttribute) {
		this.columnNameAsAttribute = columnNameAsAttribute;
	}

	public String getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getInitialKeyValue() {
		return initialKeyValue;
	}

	public void setInitialKeyValue(String initialKeyValue) {
		this.initialKeyValue = initialKeyValue;
	}

	// not getKey(): that names the endpoint in servicemix-common (registry key, sender endpoint)
	public String getKeyColumn() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getRefreshRate() {
		return refreshRate;
	}

	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public String getRowNameAsAttribute() {
		return rowNameAsAttribute;
	}

	public void setRowNameAsAttribute(String rowNameAsAttribute) {
		this.rowNameAsAttribute = rowNameAsAttribute;
	}

	public int getRowsInMessage() {
		return rowsInMessage;
	}

	public void setRowsInMessage(int rowsInMessage) {
		this.rowsInMessage = rowsInMessage;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		URL = url;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getValueAsAttribute() {
		return valueAsAttribute;
	}

	public void setValueAsAttribute(String valueAsAttribute) {
		this.valueAsAttribute = valueAsAttribute;
	}

	public String getCommPointID() {
		return commPointID;
	}

	public void setCommPointID(String commPointID) {
		this.commPointID = commPointID;
	}

	public StatementElement getRootStatement() {
		return rootStatement;
	}

	public void setRootStatement(StatementElement rootStatement) {
		this.rootStatement = rootStatement;
	}

	/**
	 * An explicitly set statement wins; otherwise it is looked up once under databaseType plus
	 * "_KEY_CREATE" (for "Oracle", the key "Oracle_KEY_CREATE") and cached. statementsBundle is
	 * assigned only in activate, so this lookup depends on activate having loaded it.
	 */
	public String getKeyCreationStatement() {
		if (keyCreationStatement == null) {
			keyCreationStatement = statementsBundle.getString(databaseType
					+ "_KEY_CREATE");
		}
		return keyCreationStatement;
	}

	public void setKeyCreationStatement(String keyCreationStatement) {
		this.keyCreationStatement = keyCreationStatement;
	}

	/**
	 * Every failure in a poll, including a rejected message, is logged and swallowed here, so the
	 * next period tries again from whatever key was stored.
	 */
	protected void pollDatabase() {
		log.debug("Entering pollDatabase");

		Connection conn = null;

		try {
			conn = openConnection();

			executeStatement(conn, rootStatement);
		} catch (Exception ex) {
			log.error(ex);
		} finally {
			try {
				if (conn != null) {
					closeConnection(conn);
				}
			} catch (Exception ex) {
				log.error(ex);
			}
		}

		log.debug("Exiting pollDatabase");
	}

	/**
	 * Each poll gets a fresh connection from DriverManager with the main settings; the key table
	 * is always reached through separate connections.
	 */
	protected Connection openConnection() throws ClassNotFoundException,
			SQLException {
		log.debug("Using URL " + this.URL);

		return DriverManager.getConnection(this.URL, this.userName, this.password);
	}

	protected void closeConnection(Connection conn) throws SQLException {
		conn.close();
	}

	/**
	 * Runs the root statement, builds one XML fragment per row with the nested sub-query output,
	 * and sends the fragments in batches. The stored key is read at the start and written at the
	 * end, each through its own key-table connection.
	 */
	protected void executeStatement(Connection conn,
			StatementElement currentStatement) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String keyValue = null;
		String rowKeyValue = null;

		log.debug("Executing statement " + currentStatement.getSql());

		try {
			stmt = conn.prepareStatement(currentStatement.getSql());

			// The first placeholder of the root SQL receives the stored key, or initialKeyValue on
			// the first poll for this commPointID; this is how the query resumes after the rows
			// already sent.
			stmt.setString(1, getConditionKey(initialKeyValue, commPointID));

			rs = stmt.executeQuery();

			// Column names are read from the metadata once and reused for every row, while
			// resultValues is overwritten row by row.
			ResultSetMetaData metadata = rs.getMetaData();
			int columnCount = metadata.getColumnCount();

			String[] columnNames = new String[columnCount];
			String[] resultValues = new String[columnCount];

			for (int i = 0; i < columnCount; i++) {
				columnNames[i] = metadata.getColumnName(i + 1);
			}

			int rowCount = 0;
			StringBuffer collectionMessageString = new StringBuffer();

			while (rs.next()) {
				// keyValue takes the key column of the last row read only when its message has
				// been delivered, so the finally block advances the stored key past the sent rows
				// alone. With no rows sent it stays null and the stored key is unchanged.
				rowKeyValue = rs.getString(key);

				// read the values of the current row

				for (int i = 0; i < columnCount; i++) {
					resultValues[i] = rs.getString(i + 1);
				}

				buildStartMessageString(currentStatement.getName(),
						columnNames, resultValues, collectionMessageString);

				buildBodyMessageString(currentStatement.getName(), columnNames,
						resultValues, collectionMessageString);

				// take care of subqueries

				StatementElement[] subQueries = currentStatement.getSubQueries();
					
				// Sub-queries get the current row's column names and values to resolve their @
				// parameters; a null result, caused by an unresolved parameter, adds nothing to
				// the row.
				if (subQueries != null) {
					for (int i = 0; i < subQueries.length; i++) {
						StringBuffer subStatementResult = executeSubStatement(
								conn, subQueries[i], columnNames, resultValues);

						// append the nested results
						if (subStatementResult != null) {
								collectionMessageString
										.append(subStatementResult);
						}
					}
				}

				// complete the row

				buildEndMessageString(currentStatement.getName(), columnNames,
						resultValues, collectionMessageString);

				rowCount++;

				// Rows are batched. With rowsInMessage = 3 and 7 rows, three messages carry 3, 3
				// and 1 rows. With the default 0, rowCount is at least 1 here and never
				// matches, so all rows go into the single leftover message.
				if (rowsInMessage == rowCount) {
					sendMessage(collectionMessageString);
					keyValue = rowKeyValue;

					rowCount = 0;
					collectionMessageString = new StringBuffer();
				}
			}

			// send leftovers

			if (collectionMessageString.length() != 0) {
				// If this send throws, keyValue still holds the key of the last delivered batch,
				// so the finally block stores that value and the undelivered rows are read again
				// on the next poll.
				sendMessage(collectionMessageString);
				keyValue = rowKeyValue;
			}

		} finally {
			// WARNING, THIS MUST BE CALLED!, otherwise the results will be
			// duplicated
			try {
				if (rs != null) {
					rs.close();
				}
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
				} finally {
					// Runs even when a query or a send failed, which keeps the progress already
					// made.
					if (keyValue != null) {
						updateConditionKey(commPointID, keyValue);
					}
				}
			}
		}
	}

	/**
	 * Walks rows into XML the same way as executeStatement, but returns the XML instead of sending
	 * it and never touches the stored key. It recurses for deeper sub-queries, and each level
	 * opens its own statement on the shared connection.
	 */
	protected StringBuffer executeSubStatement(Connection conn,
			StatementElement currentStatement, String[] parentColumnNames,
			String[] parentResultValues) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		log.debug("Preparing statement " + currentStatement.getSql());

		try {
			// resolve parameters

			String modifiedStatement = currentStatement.getSql();

			String parameterName;
			String parameterValue;
			List<String> parameterValues = new ArrayList<String>();

			// Each pass turns the leftmost @name into ?, so the loop ends once no @ remains.
			// Example: "SELECT * FROM ITEMS WHERE ORDER_ID=@ID" with parent column ID = "42"
			// becomes "... ORDER_ID=?" bound to "42".
			while (modifiedStatement.indexOf('@') != -1) {
				int startingIndex = modifiedStatement.indexOf('@');
				// The name runs to the next space or to the end of the SQL, so each @name must be
				// followed by a space or end the statement; a directly following ')' or ',' would
				// become part of the name.
				int tmpEndIndex = modifiedStatement.indexOf(' ', startingIndex);

				if (tmpEndIndex == -1) {
					tmpEndIndex = modifiedStatement.length();
				}

				parameterName = modifiedStatement.substring(startingIndex + 1,
						tmpEndIndex);

				parameterValue = null;

				// Names match parent columns case-insensitively, and the first match wins.
				for (int i = 0; i < parentColumnNames.length; i++) {
					if (parameterName.equalsIgnoreCase(parentColumnNames[i])) {
						parameterValue = parentResultValues[i];
						break;
					}
				}

				// A missing column and a parent value that is SQL NULL both end here; the
				// sub-query is then skipped for that parent row and the poll goes on.
				if (parameterValue == null) {
					log.error("Unable to retrieve parameter value for parameter "
							+ parameterName);

					return null;
				}

				// bind the value instead of inlining it into the SQL text
				modifiedStatement = modifiedStatement.substring(0, startingIndex)
						+ "?" + modifiedStatement.substring(tmpEndIndex);
				// Values are collected in the order their placeholders appear, which matches the
				// 1-based indexes bound below.
				parameterValues.add(parameterValue);
			}

			log.debug("Executing statement " + modifiedStatement);

			stmt = conn.prepareStatement(modifiedStatement);
			for (int i = 0; i < parameterValues.size(); i++) {
				stmt.setString(i + 1, parameterValues.get(i));
			}
			rs = stmt.executeQuery();

			ResultSetMetaData metadata = rs.getMetaData();
			int columnCount = metadata.getColumnCount();

			String[] columnNames = new String[columnCount];
			String[] resultValues = new String[columnCount];

			for (int i = 0; i < columnCount; i++) {
				columnNames[i] = metadata.getColumnName(i + 1);
			}

			// Sub-query rows are joined without any wrapper element; the caller appends them
			// inside the parent row's element.
			StringBuffer childRowsMessageString = new StringBuffer();

			while (rs.next()) {

				// read the values of the current row

				for (int i = 0; i < columnCount; i++) {
					resultValues[i] = rs.getString(i + 1);
				}

				buildStartMessageString(currentStatement.getName(),
						columnNames, resultValues, childRowsMessageString);

				buildBodyMessageString(currentStatement.getName(), columnNames,
						resultValues, childRowsMessageString);

				// take care of subqueries

				StatementElement[] subQueries = currentStatement.getSubQueries();

				if (subQueries != null) {
					for (int i = 0; i < subQueries.length; i++) {
						StringBuffer subMessage = executeSubStatement(conn,
								subQueries[i], columnNames, resultValues);

						// append over the current row
						if (subMessage != null) {
							childRowsMessageString.append(subMessage);
						}
					}
				}

				buildEndMessageString(currentStatement.getName(), columnNames,
						resultValues, childRowsMessageString);
			}

			// An empty result set gives an empty buffer, which the caller appends as nothing.
			return childRowsMessageString;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} finally {
				if (stmt != null) {
					stmt.close();
				}
			}
		}
	}

	/**
	 * Returns previous condition key for polling.
	 * 
	 */
	protected String getConditionKey(String initialKeyValue, String commPointID)
			throws Exception {
		String result = null;
		// Creates the row for commPointID with initialKeyValue the first time it finds none, so
		// the first poll starts from initialKeyValue and later polls start from the last delivered
		// key. Each call opens and closes its own key-table connection.
		Connection conn = DriverManager.getConnection(keyURL, keyUserName,
				keyPassword);

		PreparedStatement selectStmt = null;
		PreparedStatement insertStmt = null;
		ResultSet rs = null;

		try {
			selectStmt = conn.prepareStatement(KEY_QUERY);
			selectStmt.setString(1, commPointID);

			rs = selectStmt.executeQuery();

			if (rs.next()) {
				result = rs.getString(1);
			} else {
				// Once this row exists, later calls find it and updateConditionKey can change it,
				// because the UPDATE affects only existing rows.
				insertStmt = conn.prepareStatement(KEY_INSERT);
				insertStmt.setString(1, commPointID);
				insertStmt.setString(2, initialKeyValue);

				insertStmt.executeUpdate();

				result = initialKeyValue;
			}
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} finally {
				try {
					if (selectStmt != null) {
						selectStmt.close();
					}
				} finally {
					try {
						if (insertStmt != null) {
							insertStmt.close();
						}
					} finally {
						if (conn != null) {
							conn.close();
						}
					}
				}
			}
		}

		return result;
	}

	protected void updateConditionKey(String commPointID, String currentKeyValue)
			throws Exception {
		// Overwrites VALUE for the given ID; when no row has that ID, nothing changes and no error
		// is raised, which the probe in activate depends on.
		Connection conn = DriverManager.getConnection(keyURL, keyUserName,
				keyPassword);

		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement(KEY_UPDATE);
			stmt.setString(1, currentKeyValue);
			stmt.setString(2, commPointID);

			stmt.executeUpdate();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} finally {
				if (conn != null) {
					conn.close();
				}
			}
		}
	}

	/**
	 * Opens an element named after the statement, or a generic row element that carries the name
	 * as an attribute when rowNameAsAttribute has any value; columnNames and columnValues are not
	 * used here.
	 */
	protected StringBuffer buildStartMessageString(String statementName,
			String[] columnNames, String[] columnValues,
			StringBuffer result) {
		if (rowNameAsAttribute != null) {
			result.append("<row name=\"");
			result.append(statementName);
			result.append("\">");
		} else {
			result.append("<");
			result.append(statementName);
			result.append(">");
		}

		return result;
	}

	protected StringBuffer buildBodyMessageString(String statementName,
			String[] columnNames, String[] columnValues,
			StringBuffer result) {
		// There are four shapes, depending on whether columnNameAsAttribute and valueAsAttribute
		// are set; for column ID with value 5: <column name="ID">5</column>, <column name="ID"
		// value="5"/>, <ID>5</ID> or <ID value="5"/>. Only the values are XML-escaped; column
		// names are written as the metadata returns them.
		if (columnNameAsAttribute != null) {
			int count = columnNames.length;

			for (int i = 0; i < count; i++) {
				result.append("<column name=\"");
				result.append(columnNames[i]);
				result.append("\"");

				if (valueAsAttribute != null) {
					result.append(" value=\"");
					result.append(StringEscapeUtils.escapeXml(columnValues[i]));
					result.append("\"/>");
				} else {
					result.append(">");
					result.append(StringEscapeUtils.escapeXml(columnValues[i]));
					result.append("</column>");
				}
			}

			return result;
		}

		int count = columnNames.length;

		for (int i = 0; i < count; i++) {
			result.append("<");
			result.append(columnNames[i]);

			if (valueAsAttribute != null) {
				result.append(" value=\"");
				result.append(StringEscapeUtils.escapeXml(columnValues[i]));
				result.append("\"/>");
			} else {
				result.append(">");
				result.append(StringEscapeUtils.escapeXml(columnValues[i]));
				result.append("</");
				result.append(columnNames[i]);
				result.append(">");
			}
		}

		return result;
	}

	/**
	 * Uses the same rowNameAsAttribute test as buildStartMessageString, so each opening tag gets
	 * its matching closing tag.
	 */
	protected StringBuffer buildEndMessageString(String statementName,
			String[] columnNames, String[] columnValues,
			StringBuffer result) {
		if (rowNameAsAttribute != null) {
			result.append("</row>");
		} else {
			result.append("</");
			result.append(statementName);
			result.append(">");
		}

		return result;
	}

	/**
	 * Changes the passed buffer by wrapping it in a message element, which is why executeStatement
	 * starts a new buffer after each send.
	 */
	protected void sendMessage(StringBuffer messageStringBuffer)
			throws Exception {
		log.debug("Sending message: " + messageStringBuffer);

		messageStringBuffer.insert(0, "<message>");
		messageStringBuffer.append("</message>");

		// generate the correct exchange
		
		InOnly exchange = getExchangeFactory().createInOnlyExchange();

		// Tags the exchange with this endpoint's service name and uses the exchange's own ID as
		// its correlation ID.
		exchange.setProperty("org.apache.servicemix.senderEndpoint", service.toString());

		String correlationId = exchange.getExchangeId();
		exchange.setProperty("org.apache.servicemix.correlationId", correlationId);

		configureExchangeTarget(exchange);

		// create the normalized message

		NormalizedMessage message = exchange.createMessage();
		exchange.setInMessage(message);

		message.setContent(new StreamSource(new StringReader(messageStringBuffer.toString())));
		
		// sendSync blocks until the exchange completes, so the key is stored only after every
		// message for this poll has been handed off; an undelivered one stops the poll.
		sendSync(exchange);
		// An ERROR status becomes an exception, so executeStatement stops reading rows and does
		// not record this batch's key.
		if (exchange.getStatus() == ExchangeStatus.ERROR) {
			throw new Exception("Message not delivered", exchange.getError());
		}
	}

	/**
	 * Returns a new SimpleLockManager; the lockManager field itself is set only through its
	 * setter.
	 */
	protected LockManager createLockManager() {
		return new SimpleLockManager();
	}

	/**
	 * @param file the file to set
	 */
	public void setFile(File file) {
		this.file = file;
	}
	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}
	/**
	 * @return the lockManager
	 */
	public LockManager getLockManager() {
		return lockManager;
	}
	/**
	 * @param lockManager the lockManager to set
	 */
	public void setLockManager(LockManager lockManager) {
		this.lockManager = lockManager;
	}

	/**
	 * Reports the root statement's SQL as this endpoint's location, which relies on rootStatement
	 * being set, as validate requires.
	 */
	public String getLocationURI() {
		return rootStatement.getSql();
	}
}
