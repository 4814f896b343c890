package it.eng.console.process.bo;

import it.eng.spagosoa.metadb.dbutils.HibernateUtil;

import java.util.List;

import org.hibernate.Session;

/**
 * Reads the processes' iter types from the metadb.
 */
public class ProcessBO {

	/**
	 * All iter types of the metadb (IterType objects), by id.
	 */
	public static List getIterList() {
		// A new session is opened per call; list() reads the whole result before finally closes
		// the session.
		Session aSession = HibernateUtil.getSessionFactory().openSession();
		try {
			return aSession.createQuery("from it.eng.spagosoa.metadb.model.IterType order by idIterType").list();
		} finally {
			aSession.close();
		}
	}
}
