/*
 * Bean that joins one Catalog to one Attribute under a composite AttributeCatalogId, with an
 * optional visibility flag and ordering number for that pairing.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

public class AttributeCatalog implements Serializable
{
	// Fields
	private AttributeCatalogId id;
	/**
	 * The id's two numbers and these two references are set independently; each setter changes
	 * only its own field, so nothing here keeps them in step.
	 */
	private Catalog catalog;
	private Attribute attribute;
	/**
	 * Boxed types, so both can be null: the three-argument constructor leaves them unset, unlike a
	 * primitive int or boolean, which would default to 0 or false.
	 */
	private Boolean visible;
	private Integer orderCriteria;

	// Constructors
	public AttributeCatalog() {
	}

	public AttributeCatalog(AttributeCatalogId id, Catalog catalog, Attribute attribute) {
		this.id = id;
		this.catalog = catalog;
		this.attribute = attribute;
	}

	public AttributeCatalog(AttributeCatalogId id, Catalog catalog, Attribute attribute, Boolean visible, Integer orderCriteria) {
		this.id = id;
		this.catalog = catalog;
		this.attribute = attribute;
		this.visible = visible;
		this.orderCriteria = orderCriteria;
	}

	// Getters & Setters
	public AttributeCatalogId getId() {
		return this.id;
	}

	public void setId(AttributeCatalogId id) {
		this.id = id;
	}

	public Catalog getCatalog() {
		return this.catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public Attribute getAttribute() {
		return this.attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	public Boolean getVisible() {
		return this.visible;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	public Integer getOrderCriteria() {
		return this.orderCriteria;
	}

	public void setOrderCriteria(Integer orderCriteria) {
		this.orderCriteria = orderCriteria;
	}
	
	
}
