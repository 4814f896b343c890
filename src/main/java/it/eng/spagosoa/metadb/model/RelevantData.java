/*
 * Bean tying an extracted value to the Attribute it belongs to and the LogJournal it came from,
 * with a set of links to InstanceSa rows keyed by RelevantDataInstanceSaId.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Value of an attribute extracted by a rule from a logged message.
 */
public class RelevantData implements Serializable
{
	// Fields
	private long idRelevantData;
	/**
	 * Setting this does not add the value to the LogJournal's relevantDatas set.
	 */
	private LogJournal logJournal;
	private Attribute attribute;
	/**
	 * Stored as text, with no conversion here.
	 */
	private String value;
	/**
	 * Empty at creation; the constructor takes no links, and filling this set does not set each
	 * link's relevantData.
	 */
	private Set relevantDataInstanceSas = new HashSet(0);

	// Constructors
	public RelevantData() {
	}

	public RelevantData(long idRelevantData, LogJournal logJournal, Attribute attribute, String value) {
		this.idRelevantData = idRelevantData;
		this.logJournal = logJournal;
		this.attribute = attribute;
		this.value = value;
	}

	// Getters & Setters
	public long getIdRelevantData() {
		return this.idRelevantData;
	}

	public void setIdRelevantData(long idRelevantData) {
		this.idRelevantData = idRelevantData;
	}

	public LogJournal getLogJournal() {
		return this.logJournal;
	}

	public void setLogJournal(LogJournal logJournal) {
		this.logJournal = logJournal;
	}

	public Attribute getAttribute() {
		return this.attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Set getRelevantDataInstanceSas() {
		return this.relevantDataInstanceSas;
	}

	public void setRelevantDataInstanceSas(Set relevantDataInstanceSas) {
		this.relevantDataInstanceSas = relevantDataInstanceSas;
	}
}
