package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

/**
 * State of a message exchange pattern, keyed by the fixed ids the listeners ask for (see
 * metadb.sql).
 */
public class MepState implements Serializable
{
	// Fields
	private int idMepState;
	private String description;

	// Constructors
	public MepState() {
	}

	public MepState(int idMepState, String description) {
		this.idMepState = idMepState;
		this.description = description;
	}

	// Getters & Setters
	public int getIdMepState() {
		// The id is an int, not a long like the other keys, and must match the fixed rows the
		// listeners ask for.
		return this.idMepState;
	}

	public void setIdMepState(int idMepState) {
		this.idMepState = idMepState;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
