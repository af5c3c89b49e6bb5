package com.syvetia.icomp.core.util.handler;

/**
 * Callback for the errors met by a service or a component.
 */
public interface ExceptionHandler {
	/**
	 * Handles an error.
	 * 
	 * @param pSource The object that met the error.
	 * @param pMessage A {@link String#format(String, Object...)} pattern filled from pArgs.
	 * @param pThrowable The occurred throwable, or null.
	 * @param pArgs The arguments of the message.
	 * @return Whether the source may carry on; false makes a queue stop itself.
	 */
	boolean handle(Object pSource, String pMessage, Throwable pThrowable, Object... pArgs);
}
