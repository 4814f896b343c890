package it.eng.spagosoa.smx.components.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import javax.jbi.management.DeploymentException;
import javax.jbi.messaging.MessageExchange;
import javax.jbi.servicedesc.ServiceEndpoint;
import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.common.DefaultComponent;
import org.apache.servicemix.common.ServiceUnit;
import org.apache.servicemix.common.endpoints.PollingEndpoint;
import org.apache.servicemix.locks.LockManager;
import org.apache.servicemix.locks.impl.SimpleLockManager;

/**
 * A {@link org.apache.servicemix.common.Endpoint} for importing information from a database.
 */
public class JdbcPollerEndpoint extends PollingEndpoint implements JdbcEndpointType {

    
    
    /**
     * Default poll interval in milliseconds: 60 * 1000 = 60000, one minute.
     */
    private static final int DEFAULT_REFRESH_RATE = 60 * 1000;

	private static final Log log = LogFactory.getLog(JdbcPollerEndpoint.class);

	private File file;
	
	private LockManager lockManager;

	private String driver = null;
	
	private String URL = null;
	
	private String userName = null;
	
	private String password = null;
	
	private int refreshRate = DEFAULT_REFRESH_RATE;
	
	private String key = null;
	
	private String initialKeyValue = null;

	private String columnNameAsAttribute = null;
	
	private String rowNameAsAttribute = null;
	
	private String valueAsAttribute = null;
	
	private int rowsInMessage = 1 ;
	
	private String rootStatement = null;
	
	private List statements = null;
	
	public JdbcPollerEndpoint() {
		super();
	}

	/**
	 * @param serviceUnit
	 * @param service
	 * @param endpoint
	 */
	public JdbcPollerEndpoint(ServiceUnit serviceUnit, QName service, String endpoint) {
		super(serviceUnit, service, endpoint);
	}

	/**
	 * @param component
	 * @param endpoint
	 */
	public JdbcPollerEndpoint(DefaultComponent component, ServiceEndpoint endpoint) {
		super(component, endpoint);
	}

	/**
	 * Perform a poll at every refresh rate to query the database
	 */
	public void poll() throws Exception {
		// the database work runs on the executor
		getExecutor().execute(new Runnable() {
			public void run() {
				// Runs on an executor thread, so any failure inside never reaches the caller of
				// poll.
				pollDatabase();
			}
		});
	}

	@Override
	public void validate() throws DeploymentException {
		super.validate();
	}

	/**
	 * Incoming exchanges are accepted and ignored.
	 */
	public void process(MessageExchange messageexchange) throws Exception {
	}

	/**
	 * Each call returns a fresh SimpleLockManager; the lockManager field is not assigned here.
	 */
	protected LockManager createLockManager() {
		return new SimpleLockManager();
	}

	public String getColumnNameAsAttribute() {
		return columnNameAsAttribute;
	}

	public void setColumnNameAsAttribute(String columnNameAsAttribute) {
		this.columnNameAsAttribute = columnNameAsAttribute;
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

	public String getKey() {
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
	 * Opens a connection and always closes it in the finally block; errors from opening or closing
	 * are logged, never thrown.
	 */
	protected void pollDatabase() {
		log.debug("Entering pollDatabase");
		
		Connection conn = null;
		
		try {
			// If opening fails, conn stays null and closeConnection skips the close.
			conn = openConnection();
			
		} catch (Exception ex) {
			log.error(ex);
		} finally {
			try {
				closeConnection(conn);
			} catch (Exception ex) {
				log.error(ex);
			}
		}
		
		log.debug("Exiting pollDatabase");
	}
	
	/**
	 * Loads the driver class by name before asking DriverManager for a connection; a null or
	 * unknown driver ends in ClassNotFoundException or NullPointerException.
	 */
	protected Connection openConnection() throws ClassNotFoundException, SQLException {
		Class.forName( driver ) ;
		
		Connection conn = DriverManager.getConnection( URL , userName , password ) ;
		return conn ;
	}
	
	/**
	 * A null connection is ignored, so this can be called after a failed open.
	 */
	protected void closeConnection(Connection conn) throws SQLException {
		if (conn != null) {
			conn.close();
		}
	}

    /**
     * @return URI of the endpoint's file
     */
    public String getLocationURI() {
        // Throws NullPointerException if no file has been set.
        return file.toURI().toString();
    }
}
