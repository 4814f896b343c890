/*
 * Serializable bean for a data feeder: a long id, a free-form type string, an additional-info
 * string and a raw set of related rules, reached through plain getters and setters.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ExternalDataFeeder implements Serializable
{
	// Fields    
	private long idFeeder;
	private String feederType;
	private String additionalInfo;
	/**
	 * Starts as an empty HashSet, so the no-arg and three-argument constructors both give a
	 * non-null set.
	 */
	private Set rules = new HashSet(0);

	// Constructors
	public ExternalDataFeeder() {
	}

	/**
	 * Sets only the three scalar fields and keeps the empty rules set from the initializer.
	 */
	public ExternalDataFeeder(long idFeeder, String feederType, String additionalInfo) {
		this.idFeeder = idFeeder;
		this.feederType = feederType;
		this.additionalInfo = additionalInfo;
	}

	/**
	 * Stores the rules reference as passed, null included, replacing the empty default.
	 */
	public ExternalDataFeeder(long idFeeder, String feederType, String additionalInfo, Set rules) {
		this.idFeeder = idFeeder;
		this.feederType = feederType;
		this.additionalInfo = additionalInfo;
		this.rules = rules;
	}

	// Getters & Setters
	public long getIdFeeder() {
		return this.idFeeder;
	}

	public void setIdFeeder(long idFeeder) {
		this.idFeeder = idFeeder;
	}

	public String getFeederType() {
		return this.feederType;
	}

	public void setFeederType(String feederType) {
		this.feederType = feederType;
	}

	public String getAdditionalInfo() {
		return this.additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public Set getRules() {
		return this.rules;
	}

	/**
	 * Replaces the reference rather than copying elements, so the caller's set becomes this bean's
	 * set.
	 */
	public void setRules(Set rules) {
		this.rules = rules;
	}
	
	
}
