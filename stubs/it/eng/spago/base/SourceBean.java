/*
 * Stand-in for the web framework's SourceBean (the maker's framework is not served): a named bag
 * of attributes that the console tags read. Only the members the tags call, plus setAttribute so a
 * caller can fill it.
 */
package it.eng.spago.base;

import java.util.ArrayList;
import java.util.List;

public class SourceBean {

	private final String name;
	private final List<String> keys = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SourceBean(String name) {
		this.name = name;
	}

	/**
	 * Adds a value under the key; a key set twice holds both values (read them with
	 * getAttributeAsList).
	 */
	public void setAttribute(String key, Object value) {
		keys.add(key);
		values.add(value);
	}

	/**
	 * The first value under a dotted path ("LIST.idSelectedIterType": attribute idSelectedIterType
	 * of the SourceBean held under LIST), or null.
	 */
	public Object getAttribute(String path) {
		List<Object> found = getAttributeAsList(path);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * All values under a dotted path, in the order they were set; empty when there is none.
	 */
	public List<Object> getAttributeAsList(String path) {
		List<Object> found = new ArrayList<Object>();
		int dot = path.indexOf('.');
		String head = (dot < 0) ? path : path.substring(0, dot);
		for (int i = 0; i < keys.size(); i++) {
			if (!keys.get(i).equals(head)) {
				continue;
			}
			if (dot < 0) {
				found.add(values.get(i));
			} else if (values.get(i) instanceof SourceBean) {
				found.addAll(((SourceBean) values.get(i)).getAttributeAsList(path.substring(dot + 1)));
			}
		}
		return found;
	}

	public String toString() {
		return name + keys;
	}
}
