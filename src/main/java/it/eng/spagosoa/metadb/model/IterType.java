/*
 * Serializable bean for an iteration type: a long id, an optional Rule, a name and a description,
 * plus raw sets of related InstanceIter, AttributeIter and IterTypeServiceAssembly records. It is
 * the side that many iteration instances, attribute links and service-assembly links refer back
 * to. All state is reached through the constructors and the paired accessors.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class IterType implements Serializable
{	
	// Fields   
	private long idIterType;
	/**
	 * Stays null unless set through the full constructor or setRule, since the three-argument
	 * constructor does not take it.
	 */
	private Rule rule;
	private String name;
	private String description;
	/**
	 * All three sets start as empty HashSets, so a bean built without them returns empty sets
	 * rather than null.
	 */
	private Set instanceIters = new HashSet(0);
	private Set attributeIters = new HashSet(0);
	private Set iterTypeServiceAssemblies = new HashSet(0);

	// Constructors
	public IterType() {
	}

	/**
	 * Sets id, name and description only; rule stays null and the three sets stay empty.
	 */
	public IterType(long idIterType, String name, String description) {
		this.idIterType = idIterType;
		this.name = name;
		this.description = description;
	}

	/**
	 * Stores every reference as given, so null sets or a null rule pass straight through.
	 */
	public IterType(long idIterType, Rule rule, String name, String description, Set instanceIters, Set attributeIters, Set iterTypeServiceAssemblies) {
		this.idIterType = idIterType;
		this.rule = rule;
		this.name = name;
		this.description = description;
		this.instanceIters = instanceIters;
		this.attributeIters = attributeIters;
		this.iterTypeServiceAssemblies = iterTypeServiceAssemblies;
	}

	// Getters & Setters
	public long getIdIterType() {
		return this.idIterType;
	}

	public void setIdIterType(long idIterType) {
		this.idIterType = idIterType;
	}

	public Rule getRule() {
		return this.rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set getInstanceIters() {
		return this.instanceIters;
	}

	public void setInstanceIters(Set instanceIters) {
		this.instanceIters = instanceIters;
	}

	public Set getAttributeIters() {
		return this.attributeIters;
	}

	public void setAttributeIters(Set attributeIters) {
		this.attributeIters = attributeIters;
	}

	/**
	 * Returns the live set of link records; changes made through it change this type's own
	 * collection.
	 */
	public Set getIterTypeServiceAssemblies() {
		return this.iterTypeServiceAssemblies;
	}

	public void setIterTypeServiceAssemblies(Set iterTypeServiceAssemblies) {
		this.iterTypeServiceAssemblies = iterTypeServiceAssemblies;
	}
	
	
}
