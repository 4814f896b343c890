/*
 * Stand-in for the web framework's TracerSingleton (the maker's framework is not served): writes
 * to java.util.logging under the component's name. The callers pass 4 for errors and 0 or 5 for
 * call traces.
 */
package it.eng.spago.tracing;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TracerSingleton {

	public static void log(String component, int level, String message) {
		log(component, level, message, null);
	}

	public static void log(String component, int level, String message, Throwable t) {
		Logger.getLogger(component).log(level == 4 ? Level.SEVERE : Level.FINE, message, t);
	}
}
