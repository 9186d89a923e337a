/*
 * Wraps a java.util.logging logger named after a class, sending debug to FINE and both error forms
 * to SEVERE.
 */
package com.raldaro.toad.util.logging;

import java.util.logging.Level;

/**
 * The application's logger, over java.util.logging.
 */
public class Logger {
	private final java.util.logging.Logger logger;

	private Logger(java.util.logging.Logger logger) {
		this.logger = logger;
	}

	public static Logger getLogger(Class<?> type) {
		// Makes a new wrapper on each call.
		return new Logger(java.util.logging.Logger.getLogger(type.getName()));
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void error(String message) {
		logger.severe(message);
	}

	public void error(Throwable throwable) {
		// Uses the throwable's own message, which can be null, as the log text; the throwable is
		// still attached to the record.
		error(throwable.getMessage(), throwable);
	}

	public void error(String message, Throwable throwable) {
		logger.log(Level.SEVERE, message, throwable);
	}
}
