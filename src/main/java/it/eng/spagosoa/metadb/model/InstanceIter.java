/*
 * Bean for a single iteration instance: a numeric id, the IterType it belongs to, a string key and
 * a raw set of related InstanceSa records.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class InstanceIter implements Serializable
{	
	// Fields    
	private long idIter;
	private IterType iterType;
	/**
	 * Held as a plain string; nothing in this class checks that it is unique or non-null.
	 */
	private String uniqueIterInstanceKey;
	private Set instanceSas = new HashSet(0);

	// Constructor
	public InstanceIter() {
	}

	/**
	 * Leaves instanceSas as the empty HashSet from its initializer.
	 */
	public InstanceIter(long idIter, IterType iterType, String uniqueIterInstanceKey) {
		this.idIter = idIter;
		this.iterType = iterType;
		this.uniqueIterInstanceKey = uniqueIterInstanceKey;
	}

	/**
	 * Takes the caller's set reference as is; a null argument leaves the field null.
	 */
	public InstanceIter(long idIter, IterType iterType, String uniqueIterInstanceKey, Set instanceSas) {
		this.idIter = idIter;
		this.iterType = iterType;
		this.uniqueIterInstanceKey = uniqueIterInstanceKey;
		this.instanceSas = instanceSas;
	}

	// Getters & Setters
	public long getIdIter() {
		return this.idIter;
	}

	public void setIdIter(long idIter) {
		this.idIter = idIter;
	}

	public IterType getIterType() {
		return this.iterType;
	}

	public void setIterType(IterType iterType) {
		this.iterType = iterType;
	}

	public String getUniqueIterInstanceKey() {
		return this.uniqueIterInstanceKey;
	}

	public void setUniqueIterInstanceKey(String uniqueIterInstanceKey) {
		this.uniqueIterInstanceKey = uniqueIterInstanceKey;
	}

	/**
	 * Returns the live set, so callers that change it change this instance's collection.
	 */
	public Set getInstanceSas() {
		return this.instanceSas;
	}

	public void setInstanceSas(Set instanceSas) {
		this.instanceSas = instanceSas;
	}
}
