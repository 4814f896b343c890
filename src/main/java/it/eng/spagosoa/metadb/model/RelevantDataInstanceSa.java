package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

/**
 * Link between a RelevantData and the InstanceSa whose message it was extracted from.
 */
public class RelevantDataInstanceSa implements Serializable
{
	// Fields
	private RelevantDataInstanceSaId id;
	/**
	 * The id and these two references describe the same link. Nothing here keeps them in step, so
	 * change both together.
	 */
	private RelevantData relevantData;
	private InstanceSa instanceSa;

	// Constructors
	public RelevantDataInstanceSa() {
	}

	/**
	 * The id is passed separately and is not checked against the two references.
	 */
	public RelevantDataInstanceSa(RelevantDataInstanceSaId id, RelevantData relevantData, InstanceSa instanceSa) {
		this.id = id;
		this.relevantData = relevantData;
		this.instanceSa = instanceSa;
	}

	// Getters & Setters
	public RelevantDataInstanceSaId getId() {
		return this.id;
	}

	public void setId(RelevantDataInstanceSaId id) {
		this.id = id;
	}

	public RelevantData getRelevantData() {
		return this.relevantData;
	}

	public void setRelevantData(RelevantData relevantData) {
		this.relevantData = relevantData;
	}

	public InstanceSa getInstanceSa() {
		return this.instanceSa;
	}

	public void setInstanceSa(InstanceSa instanceSa) {
		this.instanceSa = instanceSa;
	}
}
