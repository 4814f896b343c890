package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

/**
 * Namespace prefix and URI used by the rules' XPath expressions. The prefix is the key.
 */
public class XmlNamespace implements Serializable
{
	// Fields
	private String prefix;
	/**
	 * Namespace URI bound to the prefix.
	 */
	private String value;

	// Constructors
	public XmlNamespace() {
	}

	/**
	 * The prefix is the key, so two namespaces cannot share one prefix.
	 */
	public XmlNamespace(String prefix, String value) {
		this.prefix = prefix;
		this.value = value;
	}

	// Getters & Setters
	public String getPrefix() {
		return this.prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
