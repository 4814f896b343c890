/*
 * Bean linking one IterType to one ServiceAssembly under a composite IterTypeServiceAssemblyId,
 * together with an integer position for that pairing.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

public class IterTypeServiceAssembly implements Serializable
{
	// Fields    
	private IterTypeServiceAssemblyId id;
	private ServiceAssembly serviceAssembly;
	private IterType iterType;
	/**
	 * Primitive int, unlike AttributeCatalog's Integer orderCriteria: it cannot be null and reads
	 * 0 when the no-arg constructor is used.
	 */
	private int orderCriteria;

	// Constructors
	public IterTypeServiceAssembly() {
	}

	/**
	 * The only constructor with arguments sets all four fields; the id is passed in and not
	 * derived from the two references.
	 */
	public IterTypeServiceAssembly(IterTypeServiceAssemblyId id, ServiceAssembly serviceAssembly, IterType iterType, int orderCriteria) {
		this.id = id;
		this.serviceAssembly = serviceAssembly;
		this.iterType = iterType;
		this.orderCriteria = orderCriteria;
	}

	// Getters & Setters
	public IterTypeServiceAssemblyId getId() {
		return this.id;
	}

	/**
	 * Replaces only the key; the serviceAssembly and iterType references keep their values.
	 */
	public void setId(IterTypeServiceAssemblyId id) {
		this.id = id;
	}

	public ServiceAssembly getServiceAssembly() {
		return this.serviceAssembly;
	}

	public void setServiceAssembly(ServiceAssembly serviceAssembly) {
		this.serviceAssembly = serviceAssembly;
	}

	public IterType getIterType() {
		return this.iterType;
	}

	public void setIterType(IterType iterType) {
		this.iterType = iterType;
	}

	public int getOrderCriteria() {
		return this.orderCriteria;
	}

	public void setOrderCriteria(int orderCriteria) {
		this.orderCriteria = orderCriteria;
	}
	
}
