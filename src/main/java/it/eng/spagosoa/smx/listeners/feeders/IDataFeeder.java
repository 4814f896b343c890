/*
 * Contract for feeders, built by class name, that record a RelevantData item through a Hibernate
 * session.
 */
package it.eng.spagosoa.smx.listeners.feeders;

import it.eng.spagosoa.metadb.model.RelevantData;

import org.hibernate.Session;

public interface IDataFeeder {
	void traceData(Session s, RelevantData rd);
}
