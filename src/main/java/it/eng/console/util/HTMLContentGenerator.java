package it.eng.console.util;

import it.eng.spago.base.SourceBean;

import java.util.Iterator;
import java.util.List;

/**
 * Markup shared by the console tags.
 */
public class HTMLContentGenerator {

	/**
	 * One table row per attribute of the iter instance, each with a label and a text input. An
	 * attribute is a SourceBean with "id", "name" and, when already given, "value"; the input is
	 * named idSelect_id. actionName is not needed for the rows.
	 */
	public static String getAttributesIterHTML(List attributes, String idSelect, String actionName) {
		StringBuilder html = new StringBuilder();
		// An empty list gives an empty string; each entry must be a SourceBean.
		Iterator it = attributes.iterator();
		while (it.hasNext()) {
			SourceBean attribute = (SourceBean) it.next();
			// For idSelect iter and id 5 the field is iter_5, used as the label target, the input
			// name and the input id.
			String field = idSelect + "_" + attribute.getAttribute("id");
			// A missing value gives an empty input rather than the text null that escapeHtml would
			// write.
			Object value = attribute.getAttribute("value");
			html.append("<tr>\n<td><label for=\"").append(escapeHtml(field)).append("\">")
				.append(escapeHtml(attribute.getAttribute("name"))).append(":</label></td>\n")
				.append("<td><input type=\"text\" name=\"").append(escapeHtml(field))
				.append("\" id=\"").append(escapeHtml(field)).append("\" value=\"")
				.append(value == null ? "" : escapeHtml(value)).append("\"/></td>\n</tr>\n");
		}
		return html.toString();
	}

	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
