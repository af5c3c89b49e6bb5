package com.syvetia.icomp.core.util;

/**
 * A simple default implementation of the exception handler that writes a log
 * message and a stack trace.
 * 
 * @deprecated
 * @see Logger
 */

@Deprecated
public class LogAndIgnoreExceptionHandler implements ExceptionHandler {
	/**
	 * Named after this class through the stack-based lookup.
	 */
	protected static final Logger LOGGER = Logger.getLogger();
	
	/**
	 * Executes the handler.
	 * 
	 * @param pMessage The message associated with the error (not null).
	 * @param pThrowable The occurred throwable or exception (not null).
	 */
	
	@Override
	public void execute(String pMessage, Throwable pThrowable) {
		// The throwable is logged at warn level and not rethrown.
		LOGGER.warn(pMessage, pThrowable);
	}
}
