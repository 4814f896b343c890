package it.eng.spagosoa.metadb.dbutils;

import it.eng.spagosoa.metadb.model.Attribute;
import it.eng.spagosoa.metadb.model.Endpoint;
import it.eng.spagosoa.metadb.model.InstanceIter;
import it.eng.spagosoa.metadb.model.InstanceSa;
import it.eng.spagosoa.metadb.model.IterType;
import it.eng.spagosoa.metadb.model.JournalInstanceService;
import it.eng.spagosoa.metadb.model.MepState;
import it.eng.spagosoa.metadb.model.Rule;
import it.eng.spagosoa.metadb.model.ServiceAssembly;

import java.util.Arrays;
import java.util.List;

import org.hibernate.Session;

/**
 * Lookups of the audit listeners in the metadb, all on the caller's session.
 */
public class AuditDBUtils {

	/**
	 * MEP states of a completed exchange: 1 = InOnly done, 5 = InOut done.
	 */
	private static final List<Integer> DONE_MEP_STATES = Arrays.asList(1, 5);

	/**
	 * Several entries can share an exchange id; ordering by id with setMaxResults(1) picks the
	 * lowest-id one, and the result is null when none match.
	 */
	public static JournalInstanceService getJournalInstanceServiceByMsgExchangeId(Session aSession, String idMsgExchange) {
		return (JournalInstanceService) aSession.createQuery("from JournalInstanceService j where j.idMsgExchange = :id order by j.idJournalInstanceService")
				.setParameter("id", idMsgExchange).setMaxResults(1).uniqueResult();
	}

	/**
	 * Counts the journal entries of the instance whose MEP state is not a done one (or not set).
	 */
	public static long getJournalInstanceServiceNotDone(Session aSession, InstanceSa instanceSa) {
		// The left join keeps entries that have no MEP state, and these count as not done. count
		// returns a Long, read here through Number.
		return ((Number) aSession.createQuery("select count(j) from JournalInstanceService j left join j.mepState m"
				+ " where j.instanceSa = :instanceSa and (m is null or m.idMepState not in (:done))")
				.setParameter("instanceSa", instanceSa).setParameterList("done", DONE_MEP_STATES).uniqueResult()).longValue();
	}

	/**
	 * A null id returns null without querying, since "= :id" never matches a null value.
	 */
	public static InstanceSa getInstanceSaByIdCorrelation(Session aSession, String idCorrelation) {
		if (idCorrelation == null)
			return null;
		return (InstanceSa) aSession.createQuery("from InstanceSa i where i.idCorrelation = :id order by i.idInstanceSa")
				.setParameter("id", idCorrelation).setMaxResults(1).uniqueResult();
	}

	/**
	 * When several versions of an assembly hold the endpoint, the one of the highest version.
	 */
	public static Endpoint getEndpointByName(Session aSession, String namespace, String name) {
		// Ties on saVersion go to the highest endpoint id, so the choice is repeatable.
		return (Endpoint) aSession.createQuery("from Endpoint e where e.namespace = :namespace and e.name = :name order by e.saVersion desc, e.idEndpoint desc")
				.setParameter("namespace", namespace).setParameter("name", name).setMaxResults(1).uniqueResult();
	}

	/**
	 * The rules linked to the endpoint for messages in the given MEP state.
	 */
	public static List<Rule> getRulesByEndpoint(Session aSession, Endpoint endpoint, MepState mepState) {
		// Ordered by rule id so callers always see the rules in the same order.
		return aSession.createQuery("select er.rule from EndpointRule er where er.endpoint = :endpoint and er.mepState = :mepState order by er.rule.idRule", Rule.class)
				.setParameter("endpoint", endpoint).setParameter("mepState", mepState).list();
	}

	public static List<IterType> getCandidateIterTypesForServiceAssembly(ServiceAssembly serviceAssembly, Session aSession) {
		// Ordered by iter type id, so the candidates come back in a stable order.
		return aSession.createQuery("select its.iterType from IterTypeServiceAssembly its where its.serviceAssembly = :sa order by its.iterType.idIterType", IterType.class)
				.setParameter("sa", serviceAssembly).list();
	}

	/**
	 * True when the assembly has the lowest order criteria among the assemblies of the iter type.
	 */
	public static boolean isFirstServiceAssemblyInIterType(ServiceAssembly serviceAssembly, IterType iterType, Session aSession) {
		// Assemblies that share the lowest orderCriteria come back in no fixed order, so the one
		// picked among them may vary.
		List<ServiceAssembly> first = aSession.createQuery("select its.serviceAssembly from IterTypeServiceAssembly its where its.iterType = :iterType order by its.orderCriteria", ServiceAssembly.class)
				.setParameter("iterType", iterType).setMaxResults(1).list();
		// False when the iter type has no assemblies at all.
		return !first.isEmpty() && first.get(0).getIdAssembly() == serviceAssembly.getIdAssembly();
	}

	/**
	 * The attributes of the iter type, always in the same order, so the iteration key built from
	 * them is the same at creation and at lookup.
	 */
	public static List<Attribute> getAttributeForIterType(IterType iterType, Session aSession) {
		return aSession.createQuery("select ai.attribute from AttributeIter ai where ai.iterType = :iterType order by ai.attribute.idAttribute", Attribute.class)
				.setParameter("iterType", iterType).list();
	}

	public static InstanceIter getInstanceIterByUniqueKey(String uniqueIterInstanceKey, IterType iterType, Session aSession) {
		// Ordered by id with setMaxResults(1): the lowest-id match, or null when none.
		return (InstanceIter) aSession.createQuery("from InstanceIter ii where ii.uniqueIterInstanceKey = :key and ii.iterType = :iterType order by ii.idIter")
				.setParameter("key", uniqueIterInstanceKey).setParameter("iterType", iterType).setMaxResults(1).uniqueResult();
	}
}
