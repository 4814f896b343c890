/*
 * Key of the link between a RelevantData and an InstanceSa, equal to another only when both ids
 * match and hashed from the same ids, so equal keys always share a hash.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

/**
 * Composite key of RelevantDataInstanceSa, compared and hashed by both long ids.
 */
public class RelevantDataInstanceSaId implements Serializable
{
	// Fields
	private long idInstanceSa;
	private long idRelevantData;

	// Constructors
	public RelevantDataInstanceSaId() {
	}

	public RelevantDataInstanceSaId(long idInstanceSa, long idRelevantData) {
		this.idInstanceSa = idInstanceSa;
		this.idRelevantData = idRelevantData;
	}

	// Getters & Setters
	public long getIdInstanceSa() {
		return this.idInstanceSa;
	}

	public void setIdInstanceSa(long idInstanceSa) {
		this.idInstanceSa = idInstanceSa;
	}

	public long getIdRelevantData() {
		return this.idRelevantData;
	}

	public void setIdRelevantData(long idRelevantData) {
		this.idRelevantData = idRelevantData;
	}

	// equals
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof RelevantDataInstanceSaId))
			return false;
		RelevantDataInstanceSaId castOther = (RelevantDataInstanceSaId) other;

		return (this.getIdInstanceSa() == castOther.getIdInstanceSa())
				&& (this.getIdRelevantData() == castOther.getIdRelevantData());
	}

	// hashCode
	public int hashCode() {
		int result = 17;

		// idInstanceSa is mixed in first, so order matters: ids (3, 4) give 37*(629+3)+4 = 23388,
		// while (4, 3) give 23424; ids differing only above the low 32 bits hash alike.
		result = 37 * result + (int) this.getIdInstanceSa();
		result = 37 * result + (int) this.getIdRelevantData();
		return result;
	}
}
