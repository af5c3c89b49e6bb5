package com.garberex.log;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A implementation of the interface 'Logger' so we don't have to rely on
 * third party packages like Log4j, Avalon Logkit, etc. By default this
 * implementation logs to System.out
 */

public class DefaultJdtLogger implements JdtLogger {

	/**
	 * The levels for logging. Note: levels must be 0==ALL, 1==TRACE, 2==DEBUG,
	 * 3==INFO, 4==WARN, 5==ERROR, 6==FATAL, 7==OFF,
	 */
	public static final int ALL = 0, TRACE = 1, DEBUG = 2, INFO = 3, WARN = 4, ERROR = 5, FATAL = 6, OFF = 7;

	/**
	 * The level for logging.
	 */
	private static int level = OFF;

	/**
	 * The OutputStream for logging
	 */
	private static OutputStream outputStream;

	/**
	 * The PrintStream for logging
	 */
	private static PrintStream printStream = System.out;

	/**
	 * The system property used for setting the default log level.
	 */
	private static final String levelPropertyName = "jdt.defaultjdtlogger.level";

	/*
	 * Set default level from system property
	 */
	static {
		// OFF is the fallback when the property is absent, unreadable or unrecognised.
		String dblString = "OFF";
		SecurityManager securityManager = System.getSecurityManager();
		if (securityManager != null) {
			// Check read permission for system property
			try {
				securityManager.checkPropertyAccess(levelPropertyName);
				dblString = System.getProperty(levelPropertyName, "OFF");
			} catch (SecurityException se) {
				// When reading the property is denied, the level stays OFF and only a note goes to
				// System.err.
				System.err.println("SecurityException when reading system property: " + levelPropertyName + ", log level set to OFF." + se);
			}
		} else {
			// No securityManager, can access system property
			dblString = System.getProperty(levelPropertyName, "OFF");
		}

		// Only these exact, case-sensitive names change the level. Any other value leaves it OFF.
		if (dblString.equals("DEBUG")) {
			setLevel(DEBUG);
		} else if (dblString.equals("TRACE")) {
			setLevel(TRACE);
		} else if (dblString.equals("INFO")) {
			setLevel(INFO);
		} else if (dblString.equals("WARN")) {
			setLevel(WARN);
		} else if (dblString.equals("ERROR")) {
			setLevel(ERROR);
		} else if (dblString.equals("FATAL")) {
			setLevel(FATAL);
		}
	}

	/**
	 * Set the level for logging. The <code>_level</code> must be one of the
	 * constants defined in this class.
	 * 
	 * @param _level
	 *            new logging level
	 * @exception IllegalArgumentException
	 *                this exception is thrown if the level is unknown.
	 */
	public static void setLevel(int _level) {
		// The accepted range 0..7 is exactly ALL..OFF.
		if (_level < ALL || _level > OFF) {
			throw new IllegalArgumentException("invalid log level: " + _level);
		}
		// The level is static, so one change affects every logger instance.
		level = _level;
	}

	/**
	 * @return the level for logging
	 */
	public static int getLevel() {
		return level;
	}

	/**
	 * Set the outputstream for logging.
	 * 
	 * @param _os
	 *            OutputStream for message logging
	 */
	public static void setOutputStream(OutputStream _os) {
		outputStream = _os;
		// Autoflush is on, so each println reaches _os at once. The previous stream is not closed.
		printStream = new PrintStream(_os, true);
	}

	/**
	 * @return the OutputStream
	 */
	public OutputStream getOutputStream() {
		// Returns null until setOutputStream is called, even though messages already go to
		// System.out.
		return outputStream;
	}

	public void fatal(Object msg) {
		// A message is printed when the current level is at or below its own. For example, at WARN
		// (4), WARN, ERROR and FATAL print but INFO (3) does not. OFF (7) is above all of them.
		if (level <= FATAL) {
			printStream.println("FATAL " + msg);
		}
	}

	public void fatal(Object msg, Throwable t) {
		if (level <= FATAL) {
			printStream.println("FATAL " + msg);
			printStackTrace(t);
		}
	}

	public void warn(Object msg) {
		if (level <= WARN) {
			printStream.println("WARN " + msg);
		}
	}

	public void warn(Object msg, Throwable t) {
		if (level <= WARN) {
			printStream.println("WARN " + msg);
			printStackTrace(t);
		}
	}

	public void debug(Object msg) {
		if (level <= DEBUG) {
			printStream.println("DEBUG " + msg);
		}
	}

	public void debug(Object msg, Throwable t) {
		if (level <= DEBUG) {
			printStream.println("DEBUG " + msg);
			printStackTrace(t);
		}
	}

	public void info(Object msg) {
		if (level <= INFO) {
			printStream.println("INFO " + msg);
		}
	}

	public void info(Object msg, Throwable t) {
		if (level <= INFO) {
			printStream.println("INFO " + msg);
			printStackTrace(t);
		}
	}

	public void error(Object msg) {
		if (level <= ERROR) {
			printStream.println("ERROR " + msg);
		}
	}

	public void error(Object msg, Throwable t) {
		if (level <= ERROR) {
			printStream.println("ERROR " + msg);
			printStackTrace(t);
		}
	}

	public void trace(Object msg) {
		if (level <= TRACE) {
			printStream.println("TRACE " + msg);
		}
	}

	public void trace(Object msg, Throwable t) {
		if (level <= TRACE) {
			printStream.println("TRACE " + msg);
			printStackTrace(t);
		}
	}

	/**
	 * Check if debug logging is enabled.
	 * 
	 * @return true if the level is DEBUG or lower
	 */
	public boolean isDebugEnabled() {
		return level <= DEBUG;
	}

	/**
	 * Check if fatal logging is enabled.
	 * 
	 * @return true if the level is FATAL or lower
	 */
	public boolean isFatalEnabled() {
		return level <= FATAL;
	}

	/**
	 * Check if error logging is enabled.
	 * 
	 * @return true if the level is ERROR or lower
	 */
	public boolean isErrorEnabled() {
		return level <= ERROR;
	}

	/**
	 * Check if trace logging is enabled.
	 * 
	 * @return true if the level is TRACE or lower
	 */
	public boolean isTraceEnabled() {
		return level <= TRACE;
	}

	/**
	 * Check if info logging is enabled.
	 * 
	 * @return true if the level is INFO or lower
	 */
	public boolean isInfoEnabled() {
		return level <= INFO;
	}

	/**
	 * Check if warn logging is enabled.
	 * 
	 * @return true if the level is WARN or lower
	 */
	public boolean isWarnEnabled() {
		return level <= WARN;
	}

	private void printStackTrace(Throwable t) {
		// Stack traces go to the same stream as the messages.
		t.printStackTrace(printStream);
	}
}
