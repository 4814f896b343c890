package it.eng.spagosoa.metadb.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * XPath expression. Linked to an endpoint through EndpointRule it extracts the value of its
 * attribute from a traced message; as the rule of an IterType it is a boolean test.
 */
public class Rule implements Serializable
{
	// Fields
	private long idRule;
	private Attribute attribute;
	private ExternalDataFeeder externalDataFeeder;
	/**
	 * XPath text. Prefixes used in it are resolved through XmlNamespace rows.
	 */
	private String expr;
	private Set endpointRules = new HashSet(0);
	private Set iterTypes = new HashSet(0);

	// Constructors
	public Rule() {
	}

	/**
	 * Short form for a rule with only an expression: attribute and feeder stay null, and both sets
	 * stay empty.
	 */
	public Rule(long idRule, String expr) {
		this.idRule = idRule;
		this.expr = expr;
	}

	/**
	 * Takes the sets as given. Passing null replaces the empty defaults with null.
	 */
	public Rule(long idRule, Attribute attribute, ExternalDataFeeder externalDataFeeder, String expr, Set endpointRules, Set iterTypes) {
		this.idRule = idRule;
		this.attribute = attribute;
		this.externalDataFeeder = externalDataFeeder;
		this.expr = expr;
		this.endpointRules = endpointRules;
		this.iterTypes = iterTypes;
	}

	// Getters & Setters
	public long getIdRule() {
		return this.idRule;
	}

	public void setIdRule(long idRule) {
		this.idRule = idRule;
	}

	public Attribute getAttribute() {
		return this.attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	/**
	 * Null when the rule passes its value to no external feeder.
	 */
	public ExternalDataFeeder getExternalDataFeeder() {
		return this.externalDataFeeder;
	}

	public void setExternalDataFeeder(ExternalDataFeeder externalDataFeeder) {
		this.externalDataFeeder = externalDataFeeder;
	}

	public String getExpr() {
		return this.expr;
	}

	public void setExpr(String expr) {
		this.expr = expr;
	}

	public Set getEndpointRules() {
		return this.endpointRules;
	}

	public void setEndpointRules(Set endpointRules) {
		this.endpointRules = endpointRules;
	}

	public Set getIterTypes() {
		return this.iterTypes;
	}

	public void setIterTypes(Set iterTypes) {
		this.iterTypes = iterTypes;
	}
}
