// Stand-in for the com.taurus framework, which no registry serves: a logger on java.util.logging.
package com.taurus.core.util;

public class Logger {

	private final java.util.logging.Logger log;

	private Logger(Class<?> type) {
		log = java.util.logging.Logger.getLogger(type.getName());
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(type);
	}

	public void warn(String msg) {
		log.warning(msg);
	}
}
