/*
 * Tests the console tags over HTTP in an embedded Tomcat. start publishes a registry organization
 * and saves an iter type, giving both names ampersands, spaces or angle brackets so that trimming
 * and escaping become visible. It then starts the example application on port 8091 and adds a
 * servlet at /tag that runs whatever tag and service response the static fields hold. render sets
 * those fields and fetches /tag, so tests must not render concurrently. The first test checks the
 * whole example page and the others check one tag each on hand-built SourceBean responses. stop
 * shuts Tomcat down and deletes the iter type and the organization.
 */
package it.eng.console;

import static org.junit.Assert.*;

import it.eng.console.tag.*;
import it.eng.serviceregistry.*;
import it.eng.spago.base.*;
import it.eng.spagosoa.metadb.dbutils.HibernateUtil;
import it.eng.spagosoa.metadb.model.IterType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;

import javax.servlet.http.*;
import javax.servlet.jsp.*;
import javax.servlet.jsp.tagext.TagSupport;
import javax.xml.registry.infomodel.Organization;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.ws.scout.registry.infomodel.*;
import org.hibernate.Session;
import org.junit.*;

/**
 * The console tags in embedded Tomcat (port 8091): the example page as ConsoleExample serves it, and
 * each tag alone in a real page context, on a service response the test fills. Needs the metadb
 * (setup.sh); the test's iter type row is deleted afterwards.
 */
public class ConsoleTagsTest {

	private static Tomcat tomcat;
	private static IterType iterType;
	private static Organization org;
	/**
	 * The tag and the response that the /tag servlet uses on its next request. They are static
	 * because start, which creates the servlet, is static.
	 */
	static TagSupport tag;
	static SourceBean response;

	private static IServiceRegistry registry() throws Exception {
		IServiceRegistry registry = new JAXRServiceRegistryImpl();
		registry.initRegistry();
		return registry;
	}

	@BeforeClass
	public static void start() throws Exception {
		IServiceRegistry registry = registry();
		// The nanoTime suffix keeps names unique between runs. The surrounding spaces and the
		// ampersand are there for examplePageShowsAllFiveTags, which expects the option trimmed
		// and escaped.
		String name = " h7test A&B " + System.nanoTime() + " ";
		org = registry.publishOrganization(registry.newOrganization(name, name));
		registry.finalizeRegistry();
		Session s = HibernateUtil.getSessionFactory().openSession();
		s.beginTransaction();
		// The angle brackets and the ampersand are expected back in the combo option as
		// &lt;a&amp;b&gt;.
		iterType = new IterType(0, "h7test <a&b> " + System.nanoTime(), "h7test");
		s.save(iterType);
		s.getTransaction().commit();
		s.close();
		tomcat = ConsoleExample.start(8091);
		// Adding the servlet to the /Spagic context deployed by ConsoleExample.start makes it
		// reachable as /Spagic/tag.
		Context context = (Context) tomcat.getHost().findChild("/Spagic");
		// Runs the tag of the test in the page context that Jasper hands to a page.
		Tomcat.addServlet(context, "tag", new HttpServlet() {
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				// Takes a page context with no error page, no session and an 8192-byte
				// autoflushing buffer; it is released in the finally block even when the tag
				// fails.
				PageContext page = JspFactory.getDefaultFactory().getPageContext(this, req, resp, null, false, 8192, true);
				ResponseContainer container = new ResponseContainer();
				container.setServiceResponse(response);
				// The response is attached to the request through a ResponseContainer so that the
				// tag finds the SourceBean that render stored.
				ResponseContainerAccess.setResponseContainer(req, container);
				try {
					tag.setPageContext(page);
					tag.doStartTag();
					tag.doEndTag();
				} catch (JspException e) {
					// service may only throw IOException here, so a tag failure is wrapped. It
					// then comes back as an HTTP error, which makes get throw and the test fail.
					throw new IOException(e);
				} finally {
					JspFactory.getDefaultFactory().releasePageContext(page);
				}
			}
		});
		context.addServletMappingDecoded("/tag", "tag");
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		Session s = HibernateUtil.getSessionFactory().openSession();
		s.beginTransaction();
		s.delete(iterType);
		s.getTransaction().commit();
		s.close();
		IServiceRegistry registry = registry();
		registry.deleteOrganization(org);
		registry.finalizeRegistry();
	}

	private static String get(String path) throws IOException {
		try (InputStream in = new URL("http://localhost:8091/Spagic/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Stores the tag and the response for the servlet, then returns the output of /tag read as
	 * UTF-8.
	 */
	private static String render(TagSupport t, SourceBean r) throws IOException {
		tag = t;
		response = r;
		return get("tag");
	}

	/**
	 * Builds a SourceBean from alternating key and value arguments; for example, bean("R", "LIST",
	 * list) gives R with the attribute LIST. Keys must be Strings, and an odd number of arguments
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static SourceBean bean(String name, Object... keyValues) {
		SourceBean bean = new SourceBean(name);
		for (int i = 0; i < keyValues.length; i += 2) {
			bean.setAttribute((String) keyValues[i], keyValues[i + 1]);
		}
		return bean;
	}

	/**
	 * Counts literal occurrences of part. Pattern.quote stops regex characters in part from being
	 * interpreted, and the limit -1 keeps trailing empty strings. For example, "a<td>b<td>" splits
	 * into "a", "b" and "" and gives 2.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void examplePageShowsAllFiveTags() throws Exception {
		long id = iterType.getIdIterType();
		String page = get("?idSelectedIterType=" + id);
		// LabelTag
		assertTrue(page.contains("<title>Monitoring console</title>"));
		// IterTypeComboTag: fixed options, the metadb's iter type selected and escaped, attributes
		assertTrue(page.contains("onchange=\"reloadIter('/Spagic/iterAttributes.action?idSelectedIterType='+this.value)\">\n"
				+ "<option value=\"-1\">All iters</option><option value=\"-2\">No iter</option>"));
		assertTrue(page.contains("<option value=\"" + id + "\" selected>h7test &lt;a&amp;b&gt; "));
		assertTrue(page.contains("<div id=\"inputFieldsRelevantDataAttributes\">\n<table>\n<tr>\n"
				+ "<td><label for=\"idIterType_1\">customer:</label></td>\n"
				+ "<td><input type=\"text\" name=\"idIterType_1\" id=\"idIterType_1\" value=\"ACME\"/></td>"));
		// OrganizationComboTag: the empty option, then the registry's organizations (the registry trims
		// names)
		String name = org.getName().getValue(Locale.US).trim().replace("&", "&amp;");
		assertTrue(page.contains("<select name=\"owner\" id=\"owner\">\n<option value=\"\"></option>"));
		assertTrue(page.contains("<option value=\"" + name + "\">" + name + "</option>"));
		// MessagesListTag: states 0, 1, 2 in that order
		assertTrue(page.matches("(?s).*<td>&lt;order&gt; received</td>\n<td><img src=\"/Spagic/images/console/wait.gif\"/>"
				+ ".*executed.gif.*fault.gif.*loadLogsJournal\\(103\\).*"));
		// ProcessInstanceListTag with the owner column
		assertTrue(page.contains("<td>alice</td>\n<td>01/03/24 10:00</td>\n<td>01/03/24 10:05</td>\n"
				+ "<td><img src=\"/Spagic/images/console/executed.gif\" alt=\"Executed\"/>"
				+ "<img src=\"/Spagic/images/console/lightning.png\" alt=\"Restarted\"/></td>\n"
				+ "<td><a href=\"#\" onclick=\"showProcessInstanceGraph('1', '10','TRUE');return false;\">"));
	}

	@Test
	public void iterTypeComboWithoutSelectionOrAttributes() throws Exception {
		// The option expected for the saved iter type when it is the selected one.
		String selected = "<option value=\"" + iterType.getIdIterType() + "\" selected>";
		IterTypeComboTag combo = new IterTypeComboTag();
		combo.setIdSelect("it");
		SourceBean list = bean("LIST", "idSelectedIterType", String.valueOf(iterType.getIdIterType()));
		// An idSelectedIterType under LIST marks the option with that id as selected.
		assertTrue(render(combo, bean("R", "LIST", list)).contains(selected));
		// so is the fixed value "no iter"
		assertTrue(render(combo, bean("R", "LIST", bean("LIST", "idSelectedIterType", "-2"))).contains("<option value=\"-2\" selected>"));
		// The same tag instance used again with no selection selects nothing.
		String html = render(combo, bean("R"));
		assertFalse(html.contains(" selected>"));
		// With no attributes, the output starts with the label cell and contains no attribute
		// table.
		assertTrue(html.startsWith("<td><label for=\"iterType\">Iter type:</label></td>\n<td><select name=\"it\" id=\"it\">\n"));
		assertFalse(html.contains("<table>"));
	}

	@Test
	public void messagesListItalianShortDatesAndEmptyEndDate() throws Exception {
		Date start = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7).getTime();
		// The null last value is expected as an empty cell, and state 2 as the fault icon.
		List row = Arrays.asList(7L, "m", 2, start, null);
		String html = render(new MessagesListTag(), bean("R", "MESSAGESLISTMODULE", bean("M", "LIST", Arrays.asList(row))));
		// The start time is expected in short day/month/year form with the time after a comma.
		assertTrue(html.contains("fault.gif\"/></td><td>05/03/24, 14:07</td>\n<td></td>\n"));
	}

	@Test
	public void organizationComboObligatorySelectTrimmedValue() throws Exception {
		OrganizationImpl org = new OrganizationImpl(null);
		// The name has surrounding spaces and an ampersand. The expected output has the value
		// attribute trimmed and escaped but the label only escaped, and no empty first option
		// because obligatorySelect is set.
		org.setName(new InternationalStringImpl(Locale.US, " O&rg ", "UTF-8"));
		OrganizationComboTag combo = new OrganizationComboTag();
		combo.setIdSelect("o");
		combo.setObligatorySelect(true);
		assertEquals("<select name=\"o\" id=\"o\">\n<option value=\"O&amp;rg\"> O&amp;rg </option></select>\n",
				render(combo, bean("R", "orgList", Arrays.asList(org))));
	}

	@Test
	public void processInstanceListColumnsDetailRulesAndEmptyList() throws Exception {
		ProcessInstanceListTag list = new ProcessInstanceListTag();
		list.setListPath("P.L");
		// State 0 is expected to show the Running icon.
		SourceBean item = bean("ITEM", "id", 5L, "idProcesso", 6L, "stato", 0);
		// No owner column without advanced search; with showProcessDetail the link is always there.
		String html = render(list, bean("R", "P", bean("P", "L", bean("L", "ITEM", item))));
		// Eight cells, because the owner column appears only with advanced search.
		assertEquals(8, count(html, "<td>"));
		assertTrue(html.contains("alt=\"Running\"/></td>\n<td><a href=\"#\" onclick=\"showProcessInstanceGraph('5', '6','FALSE')"));
		// Without showProcessDetail: the link only when the list names no process.
		list.setShowProcessDetail(false);
		assertTrue(render(list, bean("R", "P", bean("P", "L", bean("L", "ITEM", item)))).contains("showProcessInstanceGraph"));
		// When the list names process 6, the link for that item is dropped and the last cell is
		// left empty.
		html = render(list, bean("R", "P", bean("P", "L", bean("L", "ITEM", item, "processId", "6"))));
		assertTrue(html.endsWith("<td></td></tr>\n"));
		// An empty list gives one blank row, with the owner cell in advanced search.
		list.setAdvancedSearch(true);
		html = render(list, bean("R", "P", bean("P", "L", bean("L"))));
		assertEquals(1, count(html, "<tr>"));
		// Nine empty cells: the eight columns plus the owner cell that advanced search adds.
		assertEquals(9, count(html, "<td></td>"));
	}
}
