/*
 * Stand-in for the web framework's MessageBundle (the maker's framework is not served): reads a
 * message from a resource bundle on the class path ("properties.spagic" is
 * properties/spagic.properties).
 */
package it.eng.spago.message;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageBundle {

	/**
	 * The message for id, or id itself when the bundle has no such message.
	 */
	public static String getMessage(String id, String bundle) {
		try {
			return ResourceBundle.getBundle(bundle).getString(id);
		} catch (MissingResourceException e) {
			return id;
		}
	}
}
