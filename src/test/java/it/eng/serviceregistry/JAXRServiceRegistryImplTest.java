/*
 * Runs the service registry operations end to end. init opens a fresh registry connection for each
 * test. The org and scheme helpers publish organizations and classification schemes and record
 * them, and cleanUp deletes what was recorded before closing the registry. Every name carries a
 * nanoTime tag, so lookups by name see only this run's objects. The tests cover organizations,
 * services and bindings, taxonomy values, classifications, and two command-line tools whose
 * console output is captured by swapping System.err or System.out.
 */
package it.eng.serviceregistry;

import static org.junit.Assert.*;

import it.eng.serviceregistry.test.TestFindClassificationSchemeValues;
import it.eng.serviceregistry.tools.LoadTaxonomyTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.SpecificationLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The registry jobs against the in-process jUDDI registry and the metadb tables on MariaDB. */
public class JAXRServiceRegistryImplTest {

	/**
	 * Unique prefix of every name a test creates, so name lookups do not hit data left by other
	 * runs.
	 */
	private final String tag = "h6test" + System.nanoTime();
	private IServiceRegistry reg;
	private final List<Organization> orgs = new ArrayList<Organization>();
	private final List<String> schemes = new ArrayList<String>();

	@Before
	public void init() throws Exception {
		reg = new JAXRServiceRegistryImpl();
		reg.initRegistry();
	}

	@After
	public void cleanUp() throws Exception {
		// Deletes by name until the lookup returns null, so several schemes published under one
		// name are all removed.
		for (String s : schemes) {
			ClassificationScheme cs;
			while ((cs = reg.getClassificationSchemeByName(s)) != null)
				reg.deleteClassificationScheme(cs);
		}
		// Organizations are deleted after the schemes. The organizations test clears the list
		// after deleting its own organization, so that one is not deleted twice.
		for (Organization o : orgs)
			reg.deleteOrganization(o);
		reg.finalizeRegistry();
	}

	private Organization org(String name) throws Exception {
		Organization o = reg.publishOrganization(reg.newOrganization(name, name));
		orgs.add(o);
		return o;
	}

	private Service service(Organization o, String name) throws Exception {
		List<ServiceBinding> bindings = new ArrayList<ServiceBinding>();
		// Publishes the service with one binding whose access URI ends in the service name, the
		// value the services test reads back.
		bindings.add(reg.newServiceBinding(name, "http://localhost:8080/" + name));
		return reg.publishService(o, reg.newService(name, "Description for " + name), bindings);
	}

	/**
	 * The name is recorded before publishing, so cleanUp removes the scheme even if adding a value
	 * fails.
	 */
	private ClassificationScheme scheme(String name, String... values) throws Exception {
		schemes.add(name);
		ClassificationScheme cs = reg.publishClassificationScheme(reg.newClassificationScheme(name, name));
		for (String v : values)
			reg.addValueToClassificationScheme(cs, v);
		return cs;
	}

	private List<String> names(List<Service> services) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Service s : services)
			names.add(s.getName().getValue());
		return names;
	}

	@Test
	public void organizations() throws Exception {
		String name = tag + "org";
		Organization o = org(name);
		assertNotNull(o.getKey().getId());
		List<String> all = new ArrayList<String>();
		for (Organization each : reg.getAllOrganizations())
			all.add(each.getName().getValue());
		assertTrue(all.contains(name));
		assertEquals(o.getKey().getId(), reg.getOrganizationByName(name).getKey().getId());
		assertEquals(1, reg.getOrganizationsByName(name).length);
		// After deletion, the plural lookup returns an empty array while the singular lookup
		// throws ServiceRegistryException.
		reg.deleteOrganization(o);
		orgs.clear();
		assertEquals(0, reg.getOrganizationsByName(name).length);
		try {
			reg.getOrganizationByName(name);
			fail("a missing organization was found");
		} catch (ServiceRegistryException expected) {
		}
	}

	@Test
	public void services() throws Exception {
		String name = tag + "org";
		Organization o = org(name);
		ServiceBinding b = reg.newServiceBinding("service1", "http://localhost:8080/service1");
		// setWsdlLocation returns the same binding and adds a specification link whose
		// specification object is a concept that already has a registry key.
		assertSame(b, reg.setWsdlLocation("service1", b, "http://localhost:8080/service1?wsdl"));
		SpecificationLink link = (SpecificationLink) b.getSpecificationLinks().iterator().next();
		assertNotNull(((Concept) link.getSpecificationObject()).getKey().getId());
		reg.publishService(o, reg.newService("service1", "first"), Arrays.asList(b));
		service(o, "service2");

		Service s1 = reg.getServiceByOrganizationNameAndServiceName(name, "service1");
		// A service looked up by organization name and service name comes back with its providing
		// organization.
		assertEquals(name, s1.getProvidingOrganization().getName().getValue());
		ServiceBinding read = (ServiceBinding) s1.getServiceBindings().iterator().next();
		assertEquals("http://localhost:8080/service1", read.getAccessURI());
		assertEquals("service2", reg.getServiceByOrganizationAndServiceName(o, "service2").getName().getValue());
		try {
			reg.getServiceByOrganizationAndServiceName(o, "service3");
			fail("a missing service was found");
		} catch (ServiceRegistryException expected) {
		}

		ClassificationScheme cs = scheme(tag + "scheme", "v1");
		// Deleting the classified service also leaves no service under that scheme value.
		reg.classifyServiceByTaxonomy(s1, cs, "v1");
		List<Service> services = reg.getServicesForOrganizations(o);
		assertEquals(2, services.size());
		for (Service s : services)
			reg.deleteService(o, s);
		assertEquals(0, reg.getServicesForOrganizations(o).size());
		assertEquals(0, reg.getServicesClassifiedByTaxonomy(cs, "v1").size());
	}

	@Test
	public void taxonomies() throws Exception {
		String name = tag + "scheme";
		ClassificationScheme cs = scheme(name, "a", "b", "c");
		ClassificationScheme read = reg.getClassificationSchemeByName(name);
		assertEquals(cs.getKey().getId(), read.getKey().getId());
		assertEquals(name, read.getDescription().getValue());
		assertEquals(Arrays.asList("a", "b", "c"), reg.getClassificationSchemeValues(name));
		List<String> all = new ArrayList<String>();
		for (ClassificationScheme each : reg.getAllClassificationScheme())
			all.add(each.getName().getValue());
		assertTrue(all.contains(name));

		Service s = service(org(tag + "org"), "service1");
		reg.classifyServiceByTaxonomy(s, cs, "a");
		reg.classifyServiceByTaxonomy(s, cs, "b");
		// removing one value keeps the services classified under it
		reg.removeValueFromClassificationScheme(cs, "a");
		assertEquals(Arrays.asList("b", "c"), reg.getClassificationSchemeValues(name));
		assertEquals(1, reg.getServicesClassifiedByTaxonomy(name, "a").size());
		// removing "all values" drops every value but only the classifications under "b"
		reg.removeAllValuesFromClassificationScheme(cs, "b");
		assertEquals(0, reg.getClassificationSchemeValues(name).size());
		assertEquals(0, reg.getServicesClassifiedByTaxonomy(name, "b").size());
		assertEquals(1, reg.getServicesClassifiedByTaxonomy(name, "a").size());

		reg.deleteClassificationScheme(cs);
		// A deleted scheme is no longer found by name. The lookup by the scheme object then gives
		// an empty list, while the lookup by name throws.
		assertNull(reg.getClassificationSchemeByName(name));
		assertEquals(0, reg.getServicesClassifiedByTaxonomy(cs, "a").size());
		try {
			reg.getServicesClassifiedByTaxonomy(name, "a");
			fail("an unknown scheme gave services");
		} catch (ServiceRegistryException expected) {
		}
	}

	@Test
	public void classification() throws Exception {
		String orgName = tag + "org";
		Organization o = org(orgName);
		Service s1 = service(o, "service1");
		service(o, "service2");
		ClassificationScheme sector = scheme(tag + "sector", "Finance", "Health");
		ClassificationScheme type = scheme(tag + "type", "Java");
		// Classification is done on the service as read back from the registry, not on the object
		// that service() returned.
		s1 = reg.getServiceByOrganizationNameAndServiceName(orgName, "service1");
		reg.classifyServiceByTaxonomy(s1, sector, "Finance");
		reg.classifyServiceByTaxonomy(s1, type, "Java");

		assertEquals(Arrays.asList("service1"), names(reg.getServicesClassifiedByTaxonomy(sector.getName().getValue(), "Finance")));
		assertEquals(0, reg.getServicesClassifiedByTaxonomy(sector, "Health").size());
		// Each classification is reported as the scheme name and the value joined by a semicolon.
		List<String> cls = reg.getAllClassificationsForService(o, s1);
		assertEquals(2, cls.size());
		assertTrue(cls.contains(tag + "sector;Finance"));
		assertTrue(cls.contains(tag + "type;Java"));
		// Removes only the classifications under the given scheme; the sector one stays.
		reg.removeAllClassificationForServiceByClassification(type, s1);
		assertEquals(Arrays.asList(tag + "sector;Finance"), reg.getAllClassificationsForService(o, s1));
		reg.removeAllClassificationForService(s1);
		assertEquals(0, reg.getAllClassificationsForService(o, s1).size());
	}

	@Test
	public void loadTaxonomyTool() throws Exception {
		File f = File.createTempFile("taxonomy", ".txt");
		f.deleteOnExit();
		// Recorded before the tool runs, so cleanUp deletes both schemes even if the tool
		// publishes them more than once or the assertions fail.
		schemes.add(tag + "A");
		schemes.add(tag + "B");
		FileWriter w = new FileWriter(f);
		// A line starting with # names a scheme, and the following lines give its values. The
		// expected values show that the leading marker and space, either - or *, are dropped.
		w.write("#" + tag + "A\n- one\n- two\n#" + tag + "B\n* three\n");
		w.close();
		LoadTaxonomyTool.main(new String[] { f.getPath() });
		assertEquals(Arrays.asList("one", "two"), reg.getClassificationSchemeValues(tag + "A"));
		assertEquals(Arrays.asList("three"), reg.getClassificationSchemeValues(tag + "B"));

		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			// With no argument, the tool does not throw: it prints an
			// ArrayIndexOutOfBoundsException to System.err, which the assertion looks for.
			LoadTaxonomyTool.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString().contains("ArrayIndexOutOfBoundsException"));
	}

	@Test
	public void findClassificationSchemeValuesPrintsTheSecondScheme() throws Exception {
		// Published under the fixed name that the tool reads, with the tag as its only value. It
		// is not recorded in schemes, so the finally block deletes it.
		ClassificationScheme cs = reg.publishClassificationScheme(reg.newClassificationScheme("Eventi della Vita", tag));
		reg.addValueToClassificationScheme(cs, tag);
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			TestFindClassificationSchemeValues.main(new String[0]);
		} finally {
			System.setOut(stdout);
			reg.deleteClassificationScheme(cs);
		}
		// The tag must appear in the tool's output followed by a line separator, that is, on a
		// line of its own.
		assertTrue(out.toString(), out.toString().contains(tag + System.lineSeparator()));
	}
}
