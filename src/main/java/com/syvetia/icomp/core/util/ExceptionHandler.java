package com.syvetia.icomp.core.util;

/**
 * This is a callback interface for handling errors.
 * 
 * @deprecated
 * @see Logger
 */

@Deprecated
public interface ExceptionHandler {
	/**
	 * Executes the handler.
	 * 
	 * @param pMessage The message associated with the error (not null).
	 * @param pThrowable The occurred throwable or exception (not null).
	 */
	
	void execute(String pMessage, Throwable pThrowable);
}
