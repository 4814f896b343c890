/*
 * Bean with an id, a name and the set of its attribute links, with no logic beyond getters and
 * setters.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Named group of attributes, linked to them through AttributeCatalog.
 */
public class Catalog implements Serializable
{
	// Fields
	private long idCatalog;
	private String name;
	/**
	 * Starts as an empty set, so getAttributeCatalogs returns null only after
	 * setAttributeCatalogs(null); its elements are untyped.
	 */
	private Set attributeCatalogs = new HashSet(0);

	// Constructors
	public Catalog() {
	}

	/**
	 * Leaves attributeCatalogs at the empty set; links are added through the getter or the setter.
	 */
	public Catalog(long idCatalog, String name) {
		this.idCatalog = idCatalog;
		this.name = name;
	}

	// Getters & Setters
	public long getIdCatalog() {
		return this.idCatalog;
	}

	public void setIdCatalog(long idCatalog) {
		this.idCatalog = idCatalog;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set getAttributeCatalogs() {
		return this.attributeCatalogs;
	}

	public void setAttributeCatalogs(Set attributeCatalogs) {
		this.attributeCatalogs = attributeCatalogs;
	}
}
