/*
 * Serializable bean for one run record: its id, the InstanceIter and ServiceAssembly it belongs
 * to, start and end dates, an integer state, a correlation string, and raw sets of relevant-data
 * and journal records. The six-argument constructor leaves the InstanceIter link null, while the
 * full one sets every field. All other access is through plain getters and setters.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class InstanceSa implements Serializable 
{
	// Fields    
	private long idInstanceSa;
	private InstanceIter instanceIter;
	private ServiceAssembly serviceAssembly;
	/**
	 * Date is mutable and both the constructors and the setters store the caller's reference, so
	 * changing that Date object later changes this record's date too.
	 */
	private Date startdate;
	private Date enddate;
	/**
	 * Primitive int, so it reads 0 when never set; what each value means is not defined in this
	 * class.
	 */
	private int state;
	private String idCorrelation;
	/**
	 * Both sets start as empty HashSets, so the no-arg and six-argument constructors give non-null
	 * collections.
	 */
	private Set relevantDataInstanceSas = new HashSet(0);
	private Set journalInstanceServices = new HashSet(0);

	// Constructors
	public InstanceSa() {
	}

	/**
	 * Leaves instanceIter null and both sets empty.
	 */
	public InstanceSa(long idInstanceSa, ServiceAssembly serviceAssembly, Date startdate, Date enddate, int state, String idCorrelation) {
		this.idInstanceSa = idInstanceSa;
		this.serviceAssembly = serviceAssembly;
		this.startdate = startdate;
		this.enddate = enddate;
		this.state = state;
		this.idCorrelation = idCorrelation;
	}

	/**
	 * Stores both set references as passed, so a null argument replaces the empty default with
	 * null.
	 */
	public InstanceSa(long idInstanceSa, InstanceIter instanceIter, ServiceAssembly serviceAssembly, Date startdate, Date enddate, int state, String idCorrelation, Set relevantDataInstanceSas,
			Set journalInstanceServices) {
		this.idInstanceSa = idInstanceSa;
		this.instanceIter = instanceIter;
		this.serviceAssembly = serviceAssembly;
		this.startdate = startdate;
		this.enddate = enddate;
		this.state = state;
		this.idCorrelation = idCorrelation;
		this.relevantDataInstanceSas = relevantDataInstanceSas;
		this.journalInstanceServices = journalInstanceServices;
	}

	// Getters & Setters
	public long getIdInstanceSa() {
		return this.idInstanceSa;
	}

	public void setIdInstanceSa(long idInstanceSa) {
		this.idInstanceSa = idInstanceSa;
	}

	public InstanceIter getInstanceIter() {
		return this.instanceIter;
	}

	public void setInstanceIter(InstanceIter instanceIter) {
		this.instanceIter = instanceIter;
	}

	public ServiceAssembly getServiceAssembly() {
		return this.serviceAssembly;
	}

	public void setServiceAssembly(ServiceAssembly serviceAssembly) {
		this.serviceAssembly = serviceAssembly;
	}

	public Date getStartdate() {
		return this.startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	public Date getEnddate() {
		return this.enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	/**
	 * Returns the raw integer code with no checking or mapping.
	 */
	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getIdCorrelation() {
		return this.idCorrelation;
	}

	public void setIdCorrelation(String idCorrelation) {
		this.idCorrelation = idCorrelation;
	}

	public Set getRelevantDataInstanceSas() {
		return this.relevantDataInstanceSas;
	}

	public void setRelevantDataInstanceSas(Set relevantDataInstanceSas) {
		this.relevantDataInstanceSas = relevantDataInstanceSas;
	}

	/**
	 * Returns the stored set itself; changes made through it change this record's collection.
	 */
	public Set getJournalInstanceServices() {
		return this.journalInstanceServices;
	}

	public void setJournalInstanceServices(Set journalInstanceServices) {
		this.journalInstanceServices = journalInstanceServices;
	}
	

}
