/*
 * Value key pairing an attribute id with an iteration-type id, compared field by field so that
 * equal pairs behave as one key in sets and maps.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

public class AttributeIterId implements Serializable
{
	//	Fields    
	private long idAttribute;
	private long idIterType;

	// Constructors
	public AttributeIterId() {
	}

	public AttributeIterId(long idAttribute, long idIterType) {
		this.idAttribute = idAttribute;
		this.idIterType = idIterType;
	}

	// Getters & Setters
	public long getIdAttribute() {
		return this.idAttribute;
	}

	public void setIdAttribute(long idAttribute) {
		this.idAttribute = idAttribute;
	}

	public long getIdIterType() {
		return this.idIterType;
	}

	public void setIdIterType(long idIterType) {
		this.idIterType = idIterType;
	}

	// equals
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof AttributeIterId))
			return false;
		AttributeIterId castOther = (AttributeIterId) other;

		// Both longs must match exactly; a null or non-AttributeIterId argument returns false
		// before any cast.
		return (this.getIdAttribute() == castOther.getIdAttribute())
				&& (this.getIdIterType() == castOther.getIdIterType());
	}

	// hashCode 
	public int hashCode() {
		// Same 17/37 scheme as the other key classes: with ids 5 and 1, 629+5 = 634, then 634*37+1
		// = 23459. The int casts keep only the low 32 bits of each id.
		int result = 17;

		result = 37 * result + (int) this.getIdAttribute();
		result = 37 * result + (int) this.getIdIterType();
		return result;
	}
}
