/*
 * Registers, in one Hibernate transaction before the class runs, an XML namespace, four service
 * assemblies, endpoints with XPath rules, a data feeder and three iteration types. All of them use
 * a namespace made unique with System.nanoTime. save records every row in order; unregister first
 * deletes, by native SQL, the journal rows written for these assemblies and then deletes the saved
 * rows in reverse. Each test starts a container with Svc components, sends exchanges through send
 * with a client sender property, and reads the journal back in a fresh Session. The fields c,
 * client and context hold the current test's container, and stop tears down whichever one was
 * created.
 */
package it.eng.spagosoa.smx.listeners.audit;

import static org.junit.Assert.*;

import it.eng.spagosoa.metadb.dbutils.HibernateUtil;
import it.eng.spagosoa.metadb.model.*;
import it.eng.spagosoa.smx.listeners.AuditingExchangeListener;
import it.eng.spagosoa.smx.listeners.feeders.IDataFeeder;

import java.util.*;

import javax.jbi.messaging.*;
import javax.xml.namespace.QName;

import org.apache.servicemix.client.DefaultServiceMixClient;
import org.apache.servicemix.components.util.ComponentSupport;
import org.apache.servicemix.jbi.container.ActivationSpec;
import org.apache.servicemix.jbi.container.JBIContainer;
import org.apache.servicemix.jbi.event.ExchangeListener;
import org.apache.servicemix.jbi.jaxp.StringSource;
import org.apache.servicemix.jbi.listener.MessageExchangeListener;
import org.apache.xbean.spring.context.FileSystemXmlApplicationContext;
import org.hibernate.Session;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The audit journal of exchanges, both ways, on the metadb (MariaDB "smx"): an embedded container
 * with the synchronous listener, or the container of the shipped JMS config. Everything registered here has a namespace of its
 * own and is deleted afterwards, with the journal rows of its assemblies.
 */
public class AuditJournalTest {

	/**
	 * nanoTime makes the namespace and prefix new on each run, so rows left by an earlier run
	 * cannot match this run's exchanges.
	 */
	static final String NS = "urn:h5audit-" + System.nanoTime(), P = "h5p" + System.nanoTime();
	/**
	 * Kept in save order, so walking it in reverse deletes link rows before the rows they point
	 * to.
	 */
	static final List<Object> rows = new ArrayList<Object>();
	/**
	 * The listener is given the feeder only by its class name, so the values it receives are
	 * collected in this static list.
	 */
	static final List<String> fed = new ArrayList<String>();
	/**
	 * One session spans the class: register and unregister use it, while tests read through
	 * sessions of their own.
	 */
	static Session s;
	static ServiceAssembly sa, saA, saB, saC;
	static Attribute atV, atK;
	static IterType t1, t3;
	JBIContainer c;
	DefaultServiceMixClient client;
	FileSystemXmlApplicationContext context;

	/** A feeder of the user's, named by a rule's ExternalDataFeeder. */
	public static class Feeder implements IDataFeeder {
		public void traceData(Session s, RelevantData rd) {
			fed.add(rd.getValue());
		}
	}

	/** Answers an In-Out with <r><v>out-1</v></r> (service "fail": with an error), ends an In-Only. */
	static class Svc extends ComponentSupport implements MessageExchangeListener {
		public void onMessageExchange(MessageExchange ex) throws MessagingException {
			// The DONE or ERROR replies that come back to the component are ignored.
			if (ex.getStatus() != ExchangeStatus.ACTIVE)
				return;
			if (ex instanceof InOnly)
				done(ex);
			else if (ex.getService().getLocalPart().equals("fail"))
				fail(ex, new Exception("h5 failed"));
			else {
				NormalizedMessage out = ex.createMessage();
				out.setContent(new StringSource("<r xmlns='" + NS + "'><v>out-1</v></r>"));
				((InOut) ex).setOutMessage(out);
				// The exchange goes back with its out message and stays open until the client
				// calls done.
				getDeliveryChannel().send(ex);
			}
		}
	}

	/**
	 * Returns its argument, so a call can be nested and the generated id read at once, as ep and
	 * iterType do.
	 */
	static <T> T save(T o) {
		s.save(o);
		rows.add(o);
		return o;
	}

	static MepState mep(int id) {
		// Loads an existing MepState row by id; these rows are neither created nor deleted here.
		return (MepState) s.get(MepState.class, id);
	}

	static Endpoint ep(ServiceAssembly a, String name, Rule rule, int mep) {
		Endpoint e = save(new Endpoint(0, null, a, NS, name, false, false, 1));
		// With a rule, the endpoint is linked to it under the given MEP state; without one, no
		// link row is made.
		if (rule != null)
			save(new EndpointRule(new EndpointRuleId(e.getIdEndpoint(), rule.getIdRule()), e, rule, mep(mep)));
		return e;
	}

	static IterType iterType(String rule, ServiceAssembly... sas) {
		// A null rule gives an iteration type with no boolean condition; otherwise the XPath is
		// saved as a new Rule first.
		IterType t = save(new IterType(0, rule == null ? null : save(new Rule(0, rule)), NS, null, null, null, null));
		// Every iteration type here takes atK as its key attribute.
		save(new AttributeIter(new AttributeIterId(atK.getIdAttribute(), t.getIdIterType()), atK, t));
		for (int i = 0; i < sas.length; i++)
			save(new IterTypeServiceAssembly(new IterTypeServiceAssemblyId(t.getIdIterType(), sas[i].getIdAssembly()), sas[i], t, i + 1));
		return t;
	}

	@BeforeClass
	public static void register() {
		s = HibernateUtil.getSessionFactory().openSession();
		s.beginTransaction();
		save(new XmlNamespace(P, NS));
		sa = save(new ServiceAssembly(0, null, 1, NS, new Date(), 0));
		saA = save(new ServiceAssembly(0, null, 1, NS + "-a", new Date(), 0));
		saB = save(new ServiceAssembly(0, null, 1, NS + "-b", new Date(), 0));
		saC = save(new ServiceAssembly(0, null, 1, NS + "-c", new Date(), 0));
		atV = save(new Attribute(0, NS, 1));
		atK = save(new Attribute(0, NS, 1));
		ExternalDataFeeder feeder = save(new ExternalDataFeeder(0, "test", Feeder.class.getName()));
		// ruleV reads v in Svc's answer and hands each value to Feeder.
		Rule ruleV = save(new Rule(0, atV, feeder, "/" + P + ":r/" + P + ":v", null, null));
		// ruleK reads k in the request body that send builds.
		Rule ruleK = save(new Rule(0, atK, null, "/" + P + ":m/" + P + ":k", null, null));
		ep(sa, "client", null, 0);
		ep(sa, "echo", ruleV, 3);
		ep(sa, "fail", null, 0);
		ep(saA, "a", ruleK, 0);
		ep(saB, "b", ruleK, 0);
		ep(saC, "c", ruleK, 0);
		// t1 has no condition and covers saA then saB.
		t1 = iterType(null, saA, saB);
		// This condition does not hold for "k-c", so for service c it must lose to t3.
		iterType("/" + P + ":m/" + P + ":k = 'none'", saC);
		t3 = iterType("/" + P + ":m/" + P + ":k = 'k-c'", saC);
		s.getTransaction().commit();
	}

	@AfterClass
	public static void unregister() {
		// Clears the session's cache of everything loaded so far, since the journal rows were
		// written by other sessions.
		s.clear();
		s.beginTransaction();
		List<Long> sas = Arrays.asList(sa.getIdAssembly(), saA.getIdAssembly(), saB.getIdAssembly(), saC.getIdAssembly());
		String isa = "select ID_INSTANCE_SA from INSTANCE_SA where ID_ASSEMBLY in (:sa)";
		String jis = "select ID_JOURNAL_INSTANCE_SERVICE from JOURNAL_INSTANCE_SERVICE where ID_INSTANCE_SA in (" + isa + ")";
		String lj = "select ID_LOG_JOURNAL from LOG_JOURNAL where ID_JOURNAL_INSTANCE_SERVICE in (" + jis + ")";
		// The native deletes go child before parent, and the INSTANCE_ITER delete must run while
		// the INSTANCE_SA rows its subquery reads still exist.
		for (String sql : new String[] { "delete from RELEVANT_DATA_INSTANCE_SA where ID_INSTANCE_SA in (" + isa + ")",
				"delete from RELEVANT_DATA where ID_LOG_JOURNAL in (" + lj + ")",
				"delete from LOG_JOURNAL where ID_JOURNAL_INSTANCE_SERVICE in (" + jis + ")",
				"delete from JOURNAL_INSTANCE_SERVICE where ID_INSTANCE_SA in (" + isa + ")",
				"delete from INSTANCE_ITER where ID_ITER in (select ID_ITER from INSTANCE_SA where ID_ASSEMBLY in (:sa))",
				"delete from INSTANCE_SA where ID_ASSEMBLY in (:sa)" })
			s.createNativeQuery(sql).setParameterList("sa", sas).executeUpdate();
		// Reversing save order removes link rows such as EndpointRule and AttributeIter before the
		// endpoints, rules and assemblies they reference.
		Collections.reverse(rows);
		for (Object o : rows)
			s.delete(o);
		s.getTransaction().commit();
		s.close();
	}

	/** The container with the given audit listener and the services echo, fail, a, b, c. */
	void start(ExchangeListener listener) throws Exception {
		c = new JBIContainer();
		c.setEmbedded(true);
		c.setUseMBeanServer(false);
		c.setCreateMBeanServer(false);
		c.init();
		c.addListener(listener);
		// The components are activated after the listener is added, so their exchanges are seen
		// from the start.
		activate();
		c.start();
	}

	void activate() throws Exception {
		// "unregistered" gets a component but no Endpoint row, so exchanges to it have no journal
		// target.
		for (String name : new String[] { "echo", "fail", "a", "b", "c", "unregistered" }) {
			ActivationSpec as = new ActivationSpec(name, new Svc());
			as.setService(new QName(NS, name));
			as.setEndpoint(name);
			c.activateComponent(as);
		}
		client = new DefaultServiceMixClient(c);
	}

	@After
	public void stop() throws Exception {
		// In the JMS test, destroying the context shuts down its container; otherwise the embedded
		// container is shut down directly.
		if (context != null)
			context.destroy();
		else
			c.shutDown();
	}

	<T extends MessageExchange> T send(T ex, String sender, String service, String in) throws Exception {
		ex.setService(new QName(NS, service));
		// Setting the sender property by hand decides which Endpoint row the listener treats as
		// the source; "unknown" has none.
		ex.setProperty("org.apache.servicemix.senderEndpoint", "{" + NS + "}client:" + sender);
		// A null key gives an empty m; otherwise "42" gives <m xmlns='NS'><k>42</k></m>, which
		// ruleK reads.
		ex.getMessage("in").setContent(new StringSource(in == null ? "<m xmlns='" + NS + "'/>" : "<m xmlns='" + NS + "'><k>" + in + "</k></m>"));
		// An In-Out comes back ACTIVE with its out message and must still be ended by the caller;
		// an In-Only comes back DONE.
		client.sendSync(ex);
		return ex;
	}

	InOut inOut(String sender, String service) throws Exception {
		return send(client.createInOutExchange(), sender, service, null);
	}

	JournalInstanceService jis(Session r, MessageExchange ex) {
		// uniqueResult gives null when no journal row exists for the exchange id, which the
		// unregistered cases rely on.
		return (JournalInstanceService) r.createQuery("from JournalInstanceService where idMsgExchange = :id").setParameter("id", ex.getExchangeId()).uniqueResult();
	}

	@Test
	public void synchronousJournalOfInOutAndFault() throws Exception {
		start(new AuditingExchangeListener());
		InOut io = inOut("client", "echo");
		Session r = HibernateUtil.getSessionFactory().openSession();
		// Read while the In-Out is still open: its instance is in state 0, and after done it moves
		// to 1.
		assertEquals(0, jis(r, io).getInstanceSa().getState());
		r.close();
		client.done(io);
		InOut failed = inOut("client", "fail");
		assertEquals(ExchangeStatus.ERROR, failed.getStatus());
		r = HibernateUtil.getSessionFactory().openSession();
		// A new session reads the rows as they are after done, not as the first session cached
		// them.
		JournalInstanceService j = jis(r, io);
		assertEquals(5, j.getMepState().getIdMepState());
		assertEquals("client", j.getEndpointByIdEndpointSource().getName());
		assertEquals("echo", j.getEndpointByIdEndpointTarget().getName());
		assertEquals(1, j.getInstanceSa().getState());
		// The stored exchange is cleared once the exchange has ended well.
		assertNull(j.getMessageExchange());
		List<LogJournal> logs = r.createQuery("from LogJournal where journalInstanceService = :j order by idLogJournal").setParameter("j", j).list();
		assertEquals(Arrays.asList(3, 5), Arrays.asList(logs.get(0).getMepState().getIdMepState(), logs.get(1).getMepState().getIdMepState()));
		assertEquals(2, logs.size());
		assertTrue(logs.get(0).getLog().contains("out-1"));
		// The relevant data hangs on the first log, the one whose text has the out content.
		RelevantData rd = (RelevantData) r.createQuery("from RelevantData where logJournal = :l").setParameter("l", logs.get(0)).uniqueResult();
		assertEquals("out-1", rd.getValue());
		assertEquals(atV.getIdAttribute(), rd.getAttribute().getIdAttribute());
		assertTrue(fed.contains("out-1"));
		j = jis(r, failed);
		assertEquals(4, j.getMepState().getIdMepState());
		assertEquals(2, j.getInstanceSa().getState());
		r.close();
	}

	@Test
	public void unregisteredSenderOrTargetLeavesNoRows() throws Exception {
		start(new AuditingExchangeListener());
		Session r = HibernateUtil.getSessionFactory().openSession();
		String count = "select count(*) from InstanceSa where serviceAssembly = :sa";
		Object instances = r.createQuery(count).setParameter("sa", sa).uniqueResult();
		// One exchange comes from a sender with no Endpoint row and one goes to a service with
		// none.
		InOut fromUnknown = inOut("unknown", "echo"), toUnknown = inOut("client", "unregistered");
		client.done(fromUnknown);
		client.done(toUnknown);
		assertNull(jis(r, fromUnknown));
		assertNull(jis(r, toUnknown));
		// An unchanged count shows that neither exchange created an InstanceSa.
		assertEquals(instances, r.createQuery(count).setParameter("sa", sa).uniqueResult());
		r.close();
	}

	@Test
	public void iterationCorrelation() throws Exception {
		start(new AuditingExchangeListener());
		InOnly a = send(client.createInOnlyExchange(), "client", "a", "42");
		InOnly b = send(client.createInOnlyExchange(), "client", "b", "42");
		// Same service as a, but key 43 instead of 42, so it must land in another iteration.
		InOnly other = send(client.createInOnlyExchange(), "client", "a", "43");
		InOnly cx = send(client.createInOnlyExchange(), "client", "c", "k-c");
		Session r = HibernateUtil.getSessionFactory().openSession();
		InstanceIter ia = jis(r, a).getInstanceSa().getInstanceIter();
		// one candidate iter type: the first assembly of the type creates the iteration, the later one joins it
		assertEquals(t1.getIdIterType(), ia.getIterType().getIdIterType());
		// The key is written as "[attributeId:value]", e.g. "[17:42]" for attribute id 17.
		assertEquals("[" + atK.getIdAttribute() + ":42]", ia.getUniqueIterInstanceKey());
		assertEquals(ia.getIdIter(), jis(r, b).getInstanceSa().getInstanceIter().getIdIter());
		assertNotEquals(ia.getIdIter(), jis(r, other).getInstanceSa().getInstanceIter().getIdIter());
		// two candidates: the one whose boolean rule holds
		assertEquals(t3.getIdIterType(), jis(r, cx).getInstanceSa().getInstanceIter().getIterType().getIdIterType());
		// An In-Only that is done leaves its instance in state 1.
		assertEquals(1, jis(r, cx).getInstanceSa().getState());
		r.close();
	}

	/** The JMS way, in the container of the shipped conf/servicemix-jms-audit.xml. */
	@Test
	public void asynchronousJournalThroughJms() throws Exception {
		context = new FileSystemXmlApplicationContext("conf/servicemix-jms-audit.xml");
		c = (JBIContainer) context.getBean("jbi");
		// The listener comes from the JMS config, so only the Svc components and the client are
		// added here.
		activate();
		InOut io = inOut("client", "echo");
		client.done(io);
		InOut failed = inOut("client", "fail");
		InOut fromUnknown = inOut("unknown", "echo");
		client.done(fromUnknown);
		Session r = HibernateUtil.getSessionFactory().openSession();
		// The journal is written asynchronously, so the test polls up to 100 times at 100 ms until
		// the failed exchange shows state 2; clear makes each poll read the database again rather
		// than the session cache.
		for (int i = 0; i < 100 && (jis(r, failed) == null || jis(r, failed).getInstanceSa().getState() != 2); i++) {
			Thread.sleep(100);
			r.clear();
		}
		JournalInstanceService j = jis(r, io);
		assertEquals(5, j.getMepState().getIdMepState());
		assertEquals(1, j.getInstanceSa().getState());
		// monitorConfiguration: kept for a restart, cleared when the exchange ends well
		assertNull(j.getMessageExchange());
		List<LogJournal> logs = r.createQuery("from LogJournal where journalInstanceService = :j order by idLogJournal").setParameter("j", j).list();
		// Here the journal has three log rows for the In-Out, against two with the synchronous
		// listener.
		assertEquals(3, logs.size());
		for (LogJournal l : logs)
			assertNotNull(l.getDatelog());
		assertEquals("out-1", r.createQuery("select value from RelevantData where logJournal = :l").setParameter("l", logs.get(1)).uniqueResult());
		j = jis(r, failed);
		assertEquals(4, j.getMepState().getIdMepState());
		// The failed exchange keeps its stored exchange, unlike the one that ended well.
		assertNotNull(j.getMessageExchange());
		assertNull(jis(r, fromUnknown));
		r.close();
	}
}
