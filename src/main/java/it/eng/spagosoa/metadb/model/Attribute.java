/*
 * Serializable bean that holds an attribute's numeric id, name and integer type code, plus four
 * sets that link it to catalog entries, iteration entries, relevant-data entries and rules. State
 * is reached only through the constructors and the paired getters and setters. The collections are
 * raw, untyped Sets.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Attribute implements Serializable
{
	private long idAttribute;
	private String name;
	private int type;
	/**
	 * Each set starts as an empty HashSet, so a bean built by the no-arg or three-argument
	 * constructor returns an empty set, never null, until a setter or the full constructor puts
	 * another reference here.
	 */
	private Set attributeCatalogs = new HashSet(0);
	private Set attributeIters = new HashSet(0);
	private Set relevantDatas = new HashSet(0);
	private Set rules = new HashSet(0);

	public Attribute() {
	}

	/**
	 * Fills only the scalar fields and keeps the four empty sets from the field initializers.
	 */
	public Attribute(long idAttribute, String name, int type) {
		this.idAttribute = idAttribute;
		this.name = name;
		this.type = type;
	}

	/**
	 * Stores the caller's set references as given, null included, so later changes to those sets
	 * show through the getters.
	 */
	public Attribute(long idAttribute, String name, int type, Set attributeCatalogs, Set attributeIters, Set relevantDatas, Set rules) {
		this.idAttribute = idAttribute;
		this.name = name;
		this.type = type;
		this.attributeCatalogs = attributeCatalogs;
		this.attributeIters = attributeIters;
		this.relevantDatas = relevantDatas;
		this.rules = rules;
	}

	public long getIdAttribute() {
		return this.idAttribute;
	}

	public void setIdAttribute(long idAttribute) {
		this.idAttribute = idAttribute;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Set getAttributeCatalogs() {
		return this.attributeCatalogs;
	}

	public void setAttributeCatalogs(Set attributeCatalogs) {
		this.attributeCatalogs = attributeCatalogs;
	}

	public Set getAttributeIters() {
		return this.attributeIters;
	}

	public void setAttributeIters(Set attributeIters) {
		this.attributeIters = attributeIters;
	}

	public Set getRelevantDatas() {
		return this.relevantDatas;
	}

	public void setRelevantDatas(Set relevantDatas) {
		this.relevantDatas = relevantDatas;
	}

	public Set getRules() {
		return this.rules;
	}

	public void setRules(Set rules) {
		this.rules = rules;
	}
	
	
}
