package com.prilazo.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes to the server log, naming the source class and method. Debug lines are logged at FINE,
 * so they only show when that level is switched on.
 */
public class Log {
	private static Logger logger = Logger.getLogger("com.prilazo");

	public static void logException(Object source, String method, Exception e) {
		logger.logp(Level.WARNING, getName(source), method, e.toString(), e);
	}

	public static void logDebug(Object source, String method, String message) {
		logger.logp(Level.FINE, getName(source), method, message);
	}

	// A Class names itself; any other object is named by its class.
	private static String getName(Object source) {
		if (source == null) return "";
		return (source instanceof Class) ? ((Class) source).getName() : source.getClass().getName();
	}
}
