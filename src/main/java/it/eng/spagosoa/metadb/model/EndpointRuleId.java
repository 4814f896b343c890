/*
 * Value key made of an endpoint id and a rule id, compared by content so that two instances
 * holding the same pair are equal and hash alike.
 */
package it.eng.spagosoa.metadb.model;

import java.io.Serializable;

public class EndpointRuleId implements Serializable
{
	// Fields    
	private long idEndpoint;
	private long idRule;

	// Constructors
	public EndpointRuleId() {
	}

	public EndpointRuleId(long idEndpoint, long idRule) {
		this.idEndpoint = idEndpoint;
		this.idRule = idRule;
	}

	// Getters & Setters
	public long getIdEndpoint() {
		return this.idEndpoint;
	}

	public void setIdEndpoint(long idEndpoint) {
		this.idEndpoint = idEndpoint;
	}

	public long getIdRule() {
		return this.idRule;
	}

	public void setIdRule(long idRule) {
		this.idRule = idRule;
	}

	// equals
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof EndpointRuleId))
			return false;
		EndpointRuleId castOther = (EndpointRuleId) other;

		// Equal only when both long ids match; a null or a non-EndpointRuleId argument gives false
		// before the cast.
		return (this.getIdEndpoint() == castOther.getIdEndpoint())
				&& (this.getIdRule() == castOther.getIdRule());
	}

	// hashCode
	public int hashCode() {
		// With idEndpoint 4 and idRule 7: 629+4 = 633, then 633*37+7 = 23428. Ids that differ only
		// in their upper 32 bits collide here, though equals still tells them apart.
		int result = 17;

		result = 37 * result + (int) this.getIdEndpoint();
		result = 37 * result + (int) this.getIdRule();
		return result;
	}
}
