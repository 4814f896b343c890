package it.eng.spagosoa.metadb.dbutils;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Holds the one SessionFactory of the metadb, built on first use from hibernate.cfg.xml at the
 * root of the classpath.
 */
public class HibernateUtil {

	private static SessionFactory sessionFactory;

	/**
	 * Synchronized so that concurrent first calls build the factory only once; every later call
	 * returns that same instance.
	 */
	public static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			sessionFactory = new Configuration().configure().buildSessionFactory();
		}
		return sessionFactory;
	}
}
