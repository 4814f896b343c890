/*
 * Answers each exchange with an XML list of the JDBC data sources bound under java:comp/env/jdbc
 * in the component's naming context. transform walks those bindings and writes one DATASOURCE
 * element for each DataSource, then sets the text as the out message content. For a commons-dbcp
 * BasicDataSource it also adds driver, user and url, with the password masked. Errors while
 * listing are logged, so the reply holds whatever was collected before the failure.
 */
package it.eng.spagosoa.smx.components.manage;

import javax.jbi.messaging.MessageExchange;
import javax.jbi.messaging.NormalizedMessage;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.servicemix.MessageExchangeListener;
import org.apache.servicemix.components.util.TransformComponentSupport;
import org.apache.servicemix.jbi.jaxp.StringSource;

public class GetResources extends TransformComponentSupport implements
		MessageExchangeListener {

	private static final Log log = LogFactory.getLog(GetResources.class);

	protected boolean transform(MessageExchange exchange,
			NormalizedMessage in, NormalizedMessage out) throws Exception {
		StringBuffer sb = new StringBuffer();
		InitialContext context = getContext().getNamingContext();
		sb.append("<DATASOURCES>");
		// These lookups sit outside the try, so a missing java:comp or env context throws out of
		// transform instead of giving an empty list.
		Context comp = (Context) context.lookup("java:comp");
		Context env = (Context) comp.lookup("env");
		NamingEnumeration<Binding> ne = null;
		try {
			ne = env.listBindings("jdbc");
			Binding binding = null;
			DataSource ds = null;
			while (ne.hasMore()) {
				binding = ne.next();
				// Bindings that are not DataSources are skipped.
				if (binding.getObject() instanceof DataSource) {
					ds = (DataSource) binding.getObject();
					// Escaping keeps quotes or ampersands in the values from breaking the
					// attribute syntax.
					sb.append("<DATASOURCE name=" + "\"" + StringEscapeUtils.escapeXml(binding.getName())
							+ "\" ");
					if (ds instanceof BasicDataSource) {
						sb.append(" driver = " + "\""
								+ StringEscapeUtils.escapeXml(((BasicDataSource) ds).getDriverClassName())
								+ "\" ");
						sb.append(" user = " + "\""
								+ StringEscapeUtils.escapeXml(((BasicDataSource) ds).getUsername()) + "\" ");
						sb.append(" url = " + "\""
								+ StringEscapeUtils.escapeXml(((BasicDataSource) ds).getUrl()) + "\" ");
						// the password is not disclosed
						sb.append(" password = " + "\""
								+ "********" + "\" ");

					}
					sb.append("></DATASOURCE" + ">");
				}
			}
		} catch (Exception ex) {
			log.error("Error during retrieval of datasources", ex);
		} finally {
			if (ne != null) {
				// Closes the enumeration even when listing fails partway.
				ne.close();
			}
		}
		sb.append("</DATASOURCES>");
		out.setContent(new StringSource(sb.toString()));
		return true;
	}
}
