/*
 * Composite key of two long ids whose equals and hashCode compare by value, so two separately
 * built keys with the same pair match in hashed collections.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

public class AttributeCatalogId implements Serializable
{
	// Fields
	private long idAttribute;
	private long idCatalog;
	
	// Constructor
	public AttributeCatalogId() {
	}

	public AttributeCatalogId(long idAttribute, long idCatalog) {
		this.idAttribute = idAttribute;
		this.idCatalog = idCatalog;
	}
	
	// Getters & Setters
	public long getIdAttribute() {
		return this.idAttribute;
	}

	public void setIdAttribute(long idAttribute) {
		this.idAttribute = idAttribute;
	}

	public long getIdCatalog() {
		return this.idCatalog;
	}

	public void setIdCatalog(long idCatalog) {
		this.idCatalog = idCatalog;
	}

	// equals 
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof AttributeCatalogId))
			return false;
		AttributeCatalogId castOther = (AttributeCatalogId) other;

		// Equal only when both ids match; an instance of a subclass with the same ids also passes
		// the instanceof test above.
		return (this.getIdAttribute() == castOther.getIdAttribute())
				&& (this.getIdCatalog() == castOther.getIdCatalog());
	}

	//hashCode  
	public int hashCode() {
		// Worked example with idAttribute 2 and idCatalog 3: 37*17+2 = 631, then 631*37+3 = 23350.
		// Each long is cast to int, so ids that differ only above the low 32 bits share a hash,
		// though equals still separates them.
		int result = 17;

		result = 37 * result + (int) this.getIdAttribute();
		result = 37 * result + (int) this.getIdCatalog();
		return result;
	}
}
