/*
 * Bean linking one Attribute to one IterType under a composite AttributeIterId, with no other data
 * of its own.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

public class AttributeIter implements Serializable
{

	// Fields    
	private AttributeIterId id;
	private Attribute attribute;
	private IterType iterType;

	// Constructors
	public AttributeIter() {
	}

	/**
	 * The id is passed in separately and is not derived from the two references, so the caller
	 * sets both to agree.
	 */
	public AttributeIter(AttributeIterId id, Attribute attribute, IterType iterType) {
		this.id = id;
		this.attribute = attribute;
		this.iterType = iterType;
	}

	// Getters & Setters
	public AttributeIterId getId() {
		return this.id;
	}

	public void setId(AttributeIterId id) {
		this.id = id;
	}

	public Attribute getAttribute() {
		return this.attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	public IterType getIterType() {
		return this.iterType;
	}

	public void setIterType(IterType iterType) {
		this.iterType = iterType;
	}
	
	
}
