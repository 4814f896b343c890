/*
 * Tests the AuditDBUtils lookups against the real metadb mappings. setUp builds a fixture in one
 * committed transaction: two service assembly versions with one endpoint each, and two attributes
 * whose rules are bound to the second endpoint under different MEP states. It also adds an iter
 * type linking both assemblies and both attributes, an iter instance, an SA instance and two
 * journal entries. Every saved object is recorded in rows, and tearDown deletes them in reverse
 * order, so dependent rows go before the rows they reference. The session is cleared after the
 * commit so that the lookups read from the database.
 */
package it.eng.spagosoa.metadb.dbutils;

import static org.junit.Assert.*;

import it.eng.spagosoa.metadb.model.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The lookups of the audit listeners on the metadb (MariaDB "smx", see setup.sh), through the real
 * mappings. Each test inserts its own rows, named after a unique key, and deletes them afterwards.
 */
public class AuditDBUtilsTest {

	private final String key = "h3test-" + System.nanoTime();
	private final List<Object> rows = new ArrayList<Object>();
	private Session s;
	private ServiceAssembly sa1, sa2;
	private Endpoint ep2;
	private Attribute at1, at2;
	private Rule rule1;
	private IterType iterType;
	private InstanceSa isa;
	private JournalInstanceService jis;
	private InstanceIter ii;

	/**
	 * Saves and records the object. The order of calls therefore fixes the deletion order in
	 * tearDown.
	 */
	private <T> T save(T o) {
		s.save(o);
		rows.add(o);
		return o;
	}

	private MepState mep(int id) {
		return (MepState) s.get(MepState.class, id);
	}

	private ServiceAssembly sa(long version) {
		// Both versions share the key as name and get an endpoint with the same service and name,
		// so getEndpointByName has two candidates that differ only in version.
		ServiceAssembly sa = save(new ServiceAssembly(0, null, version, key, new Date(), 0));
		save(new Endpoint(0, null, sa, "urn:" + key, "ep", false, false, version));
		return sa;
	}

	private JournalInstanceService jis(String exchangeId, MepState state) {
		return save(new JournalInstanceService(0, isa, state, null, ep2, exchangeId, new Date(), null, null));
	}

	@Before
	public void setUp() {
		s = HibernateUtil.getSessionFactory().openSession();
		s.beginTransaction();
		sa1 = sa(1);
		sa2 = sa(2);
		// sa() saves the assembly and then its endpoint, so rows holds sa1, its endpoint, sa2, its
		// endpoint, and index 3 is the endpoint of sa2.
		ep2 = (Endpoint) rows.get(3);
		at1 = save(new Attribute(0, key, 1));
		at2 = save(new Attribute(0, key, 1));
		rule1 = save(new Rule(0, at1, null, "/a", null, null));
		Rule rule2 = save(new Rule(0, at2, null, "/b", null, null));
		// rule1 is bound under MEP state 0 and rule2 under state 2, so a lookup by state picks
		// only one of them.
		save(new EndpointRule(new EndpointRuleId(ep2.getIdEndpoint(), rule1.getIdRule()), ep2, rule1, mep(0)));
		save(new EndpointRule(new EndpointRuleId(ep2.getIdEndpoint(), rule2.getIdRule()), ep2, rule2, mep(2)));
		iterType = save(new IterType(0, key, null));
		// at2 is linked before at1, yet iterTypeLookups expects at1 first, so the lookup's order
		// is not the insertion order.
		save(new AttributeIter(new AttributeIterId(at2.getIdAttribute(), iterType.getIdIterType()), at2, iterType));
		save(new AttributeIter(new AttributeIterId(at1.getIdAttribute(), iterType.getIdIterType()), at1, iterType));
		// The last arguments, 2 for sa1 and 1 for sa2, match the expected result that sa2, not
		// sa1, is first in the iter type.
		save(new IterTypeServiceAssembly(new IterTypeServiceAssemblyId(iterType.getIdIterType(), sa1.getIdAssembly()), sa1, iterType, 2));
		save(new IterTypeServiceAssembly(new IterTypeServiceAssemblyId(iterType.getIdIterType(), sa2.getIdAssembly()), sa2, iterType, 1));
		ii = save(new InstanceIter(0, iterType, "[1:" + key + "]"));
		isa = save(new InstanceSa(0, sa2, new Date(), new Date(), 0, key));
		// Journal entries for the SA instance in MEP states 1 and 3; only jis is kept for the
		// exchange id lookup.
		jis(key + "-done", mep(1));
		jis = jis(key + "-out", mep(3));
		s.getTransaction().commit();
		// Clears the session so the lookups load rows from the database instead of returning the
		// saved instances.
		s.clear();
	}

	@After
	public void tearDown() {
		// Drops the instances the tests loaded, so deleting the saved copies of the same rows does
		// not clash with them in the session.
		s.clear();
		s.beginTransaction();
		Collections.reverse(rows);
		for (Object o : rows)
			s.delete(o);
		s.getTransaction().commit();
		s.close();
	}

	@Test
	public void journalEntryByExchangeIdAndEntriesNotDone() {
		assertEquals(jis.getIdJournalInstanceService(), AuditDBUtils.getJournalInstanceServiceByMsgExchangeId(s, key + "-out").getIdJournalInstanceService());
		assertNull(AuditDBUtils.getJournalInstanceServiceByMsgExchangeId(s, key + "-none"));
		// the InOnly done entry is not counted, the InOut one waiting for done and one with no state are
		s.beginTransaction();
		// Adds an entry with no MEP state in its own transaction; the assertion expects it to be
		// counted as not done.
		jis(key + "-nostate", null);
		s.getTransaction().commit();
		assertEquals(2, AuditDBUtils.getJournalInstanceServiceNotDone(s, isa));
	}

	@Test
	public void instanceSaByCorrelationId() {
		assertEquals(isa.getIdInstanceSa(), AuditDBUtils.getInstanceSaByIdCorrelation(s, key).getIdInstanceSa());
		assertNull(AuditDBUtils.getInstanceSaByIdCorrelation(s, key + "-none"));
		// A null correlation id gives null, as an unknown one does.
		assertNull(AuditDBUtils.getInstanceSaByIdCorrelation(s, null));
	}

	@Test
	public void endpointByNameIsTheOneOfTheHighestVersion() {
		// Of the two endpoints with the same names, the lookup returns ep2, the one whose assembly
		// has the higher version.
		assertEquals(ep2.getIdEndpoint(), AuditDBUtils.getEndpointByName(s, "urn:" + key, "ep").getIdEndpoint());
		assertNull(AuditDBUtils.getEndpointByName(s, "urn:" + key, "other"));
	}

	@Test
	public void rulesByEndpointAndMepState() {
		List<Rule> rules = AuditDBUtils.getRulesByEndpoint(s, ep2, mep(0));
		assertEquals(1, rules.size());
		assertEquals(rule1.getIdRule(), rules.get(0).getIdRule());
		assertEquals(at1.getIdAttribute(), rules.get(0).getAttribute().getIdAttribute());
		assertTrue(AuditDBUtils.getRulesByEndpoint(s, ep2, mep(1)).isEmpty());
	}

	@Test
	public void iterTypeLookups() {
		List<IterType> candidates = AuditDBUtils.getCandidateIterTypesForServiceAssembly(sa1, s);
		assertEquals(1, candidates.size());
		assertEquals(iterType.getIdIterType(), candidates.get(0).getIdIterType());
		assertTrue(AuditDBUtils.isFirstServiceAssemblyInIterType(sa2, iterType, s));
		assertFalse(AuditDBUtils.isFirstServiceAssemblyInIterType(sa1, iterType, s));
		List<Long> ids = new ArrayList<Long>();
		for (Attribute a : AuditDBUtils.getAttributeForIterType(iterType, s))
			ids.add(a.getIdAttribute());
		assertEquals(Arrays.asList(at1.getIdAttribute(), at2.getIdAttribute()), ids);
		assertEquals(ii.getIdIter(), AuditDBUtils.getInstanceIterByUniqueKey("[1:" + key + "]", iterType, s).getIdIter());
		assertNull(AuditDBUtils.getInstanceIterByUniqueKey("[2:" + key + "]", iterType, s));
	}

	@Test
	public void mappingsMatchTheSchema() {
		// Builds a separate session factory with hbm2ddl validate, so any difference between the
		// mappings and the tables makes the build throw.
		new Configuration().configure().setProperty("hibernate.hbm2ddl.auto", "validate").buildSessionFactory().close();
	}
}
