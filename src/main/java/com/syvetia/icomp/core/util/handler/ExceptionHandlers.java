package com.syvetia.icomp.core.util.handler;

import com.syvetia.icomp.core.util.Logger;

/**
 * Common exception handlers.
 */
public final class ExceptionHandlers {
	private ExceptionHandlers() {
	}

	/**
	 * Logs the error on a logger named after the source's class and carries on.
	 */
	public static final ExceptionHandler DEFAULT = new ExceptionHandler() {
		@Override
		public boolean handle(Object pSource, String pMessage, Throwable pThrowable, Object... pArgs) {
			Logger logger = Logger.getLogger(pSource.getClass());
			if (pThrowable == null)
				logger.error(pMessage, pArgs);
			else
				logger.error(pMessage, pThrowable, pArgs);
			return true;
		}
	};
}
