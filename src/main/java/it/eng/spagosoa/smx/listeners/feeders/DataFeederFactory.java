/*
 * Lazily creates one shared factory, which builds data feeders by reflection from the class name
 * held in an ExternalDataFeeder's additional info.
 */
package it.eng.spagosoa.smx.listeners.feeders;

import it.eng.spagosoa.metadb.model.ExternalDataFeeder;

import org.hibernate.Session;

public class DataFeederFactory {
	
	private static DataFeederFactory _instance = null;

	private DataFeederFactory(Session aSession) throws Exception {
		
	}

	public static DataFeederFactory getInstance(Session aSession) {

		if (_instance == null) {
			synchronized (DataFeederFactory.class){
				// The check is repeated under the class lock so that two threads that both saw
				// null create only one instance.
				if (_instance == null) {
					try {
						_instance = new DataFeederFactory(aSession);
					} catch (Exception ex) {
						// If construction fails, the field stays null, so callers get null and the
						// next call retries.
						System.out.println("FeederFactory::getInstance: errore creazione factory");
						ex.printStackTrace();
					}
				}
			}
		}
		return _instance;
	}
	
	public IDataFeeder getFeeder(Session aSession, ExternalDataFeeder externalDataFeeder) {
		// the feeder implementation class name is stored in the additional info
		String feederClass = externalDataFeeder.getAdditionalInfo();
		IDataFeeder feeder = null;
		try{
			// The named class must be public and have a public no-argument constructor, and it
			// must implement IDataFeeder; otherwise the method returns null.
			feeder = (IDataFeeder) Class.forName(feederClass).newInstance();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return feeder;
	}
}
