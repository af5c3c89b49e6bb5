package com.garberex.log;

/**
 * Hands out the loggers of the toolkit (see Jdt.getJdtLoggerFactory()).
 */
public class JdtLoggerFactory {

	/**
	 * @return a DefaultJdtLogger; its level is shared by all of them
	 */
	public JdtLogger getJdtLogger(Class c) {
		return new DefaultJdtLogger();
	}
}
