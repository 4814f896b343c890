package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

/**
 * Link between an Endpoint and a Rule, keyed by EndpointRuleId. The rule applies to the messages
 * traced for the endpoint in the given MEP state.
 */
public class EndpointRule implements Serializable
{
	// Fields
	private EndpointRuleId id;
	private Endpoint endpoint;
	private Rule rule;
	/**
	 * State of the exchange in which the rule applies.
	 */
	private MepState mepState;

	// Constructors
	public EndpointRule() {
	}

	/**
	 * Stores the id as given. It is neither derived from nor checked against the endpoint, rule
	 * and MEP state passed with it.
	 */
	public EndpointRule(EndpointRuleId id, Endpoint endpoint, Rule rule, MepState mepState) {
		this.id = id;
		this.endpoint = endpoint;
		this.rule = rule;
		this.mepState = mepState;
	}

	// Getters & Setters
	public EndpointRuleId getId() {
		return this.id;
	}

	public void setId(EndpointRuleId id) {
		this.id = id;
	}

	public Endpoint getEndpoint() {
		return this.endpoint;
	}

	public void setEndpoint(Endpoint endpoint) {
		this.endpoint = endpoint;
	}

	public Rule getRule() {
		return this.rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	public MepState getMepState() {
		return this.mepState;
	}

	public void setMepState(MepState mepState) {
		this.mepState = mepState;
	}
}
