/*
 * Logging contract with six levels from fatal to trace. Each level takes a message object, with or
 * without a throwable, and has an is-enabled check that callers can test before building a
 * message.
 */
package com.garberex.log;

/**
 * The logging interface of the toolkit; DefaultJdtLogger is its implementation.
 */
public interface JdtLogger {

	void fatal(Object msg);

	void fatal(Object msg, Throwable t);

	void error(Object msg);

	void error(Object msg, Throwable t);

	void warn(Object msg);

	void warn(Object msg, Throwable t);

	void info(Object msg);

	void info(Object msg, Throwable t);

	void debug(Object msg);

	void debug(Object msg, Throwable t);

	void trace(Object msg);

	void trace(Object msg, Throwable t);

	boolean isFatalEnabled();

	boolean isErrorEnabled();

	boolean isWarnEnabled();

	boolean isInfoEnabled();

	boolean isDebugEnabled();

	boolean isTraceEnabled();
}
