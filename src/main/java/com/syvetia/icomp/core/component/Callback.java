package com.syvetia.icomp.core.component;

/**
 * Receives the outcome of a request: its result, its failure or its time-out.
 */
public interface Callback {
	void callSucceeded(Object... pResult);

	void callFailed(Object... pResult);

	void callTimedOut();
}
