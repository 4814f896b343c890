/*
 * Value object whose equals and hashCode both use the two ids, so two keys with the same ids match
 * in hash-based collections.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

/**
 * Composite key of IterTypeServiceAssembly, compared and hashed by both long ids.
 */
public class IterTypeServiceAssemblyId implements Serializable
{
	// Fields
	private long idIterType;
	private long idAssembly;

	// Constructors
	public IterTypeServiceAssemblyId() {
	}

	public IterTypeServiceAssemblyId(long idIterType, long idAssembly) {
		this.idIterType = idIterType;
		this.idAssembly = idAssembly;
	}

	// Getters & Setters
	public long getIdIterType() {
		return this.idIterType;
	}

	public void setIdIterType(long idIterType) {
		this.idIterType = idIterType;
	}

	public long getIdAssembly() {
		return this.idAssembly;
	}

	public void setIdAssembly(long idAssembly) {
		this.idAssembly = idAssembly;
	}

	// equals
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof IterTypeServiceAssemblyId))
			return false;
		IterTypeServiceAssemblyId castOther = (IterTypeServiceAssemblyId) other;

		// Matches any instance of this class or a subclass with the same two ids.
		return (this.getIdIterType() == castOther.getIdIterType())
				&& (this.getIdAssembly() == castOther.getIdAssembly());
	}

	// hashCode
	public int hashCode() {
		int result = 17;

		// Each id is cast to int, keeping its low 32 bits; for ids 1 and 2, 37*17+1 = 630, then
		// 37*630+2 = 23312.
		result = 37 * result + (int) this.getIdIterType();
		result = 37 * result + (int) this.getIdAssembly();
		return result;
	}
}
