package com.syvetia.icomp.core.util;

import org.apache.log4j.Level;

public class Logger {
	private final org.apache.log4j.Logger mLogger;
	/**
	 * Levels are read once at construction, so later log4j level changes do not affect this
	 * instance.
	 */
	private final boolean mDebugEnabled;
	private final boolean mInfoEnabled;
	private final boolean mWarnEnabled;
	private final boolean mErrorEnabled;
	
	/**
	 * Returns a logger for the current class.
	 * <p>
	 * <b>This method is expensive and should be used sparingly.</b>
	 * 
	 * @return The logger.
	 */
	
	public static Logger getLogger() {
		// Element 0 is this method and element 1 is its caller, so the logger takes the calling
		// class's name.
		return getLogger(new Throwable().getStackTrace()[1].getClassName());
	}

	public static Logger getLogger(Class<?> pClass) {
		return getLogger(pClass.getName());
	}
	
	public static Logger getLogger(String pName) {
		// Each call creates a new wrapper; nothing is cached.
		return new Logger(pName);
	}
	
	protected Logger(String pName) {
		mLogger = org.apache.log4j.Logger.getLogger(pName);
		mDebugEnabled = mLogger.isEnabledFor(Level.DEBUG);
		mInfoEnabled = mLogger.isEnabledFor(Level.INFO);
		mWarnEnabled = mLogger.isEnabledFor(Level.WARN);
		mErrorEnabled = mLogger.isEnabledFor(Level.ERROR);
	}
	
	public org.apache.log4j.Logger getInternalLogger() {
		return mLogger;
	}

	private String format(String pMessage, Object[] pArgs) {
		// Formatting runs only when the level is enabled and arguments are given, so a message
		// without arguments, or a null one, is logged as it is.
		return pMessage == null || pArgs == null || pArgs.length == 0 ? pMessage : String.format(pMessage, pArgs);
	}
	
	public void debug(String pMessage, Object...pArgs) {
		if (mDebugEnabled)
			mLogger.debug(format(pMessage, pArgs));
	}
	
	/**
	 * A Throwable passed second picks this overload, and log4j receives it for the stack trace.
	 */
	public void debug(String pMessage, Throwable pException, Object...pArgs) {
		if (mDebugEnabled)
			mLogger.debug(format(pMessage, pArgs), pException);
	}
	
	public void info(String pMessage, Object...pArgs) {
		if (mInfoEnabled)
			mLogger.info(format(pMessage, pArgs));
	}
	
	public void info(String pMessage, Throwable pException, Object...pArgs) {
		if (mInfoEnabled)
			mLogger.info(format(pMessage, pArgs), pException);
	}
	
	public void warn(String pMessage, Object...pArgs) {
		if (mWarnEnabled)
			mLogger.warn(format(pMessage, pArgs));
	}
	
	public void warn(String pMessage, Throwable pException, Object...pArgs) {
		if (mWarnEnabled)
			mLogger.warn(format(pMessage, pArgs), pException);
	}
	
	public void error(String pMessage, Object...pArgs) {
		if (mErrorEnabled)
			mLogger.error(format(pMessage, pArgs));
	}
	
	public void error(String pMessage, Throwable pException, Object...pArgs) {
		if (mErrorEnabled)
			mLogger.error(format(pMessage, pArgs), pException);
	}
}
