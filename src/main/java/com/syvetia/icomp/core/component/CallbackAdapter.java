package com.syvetia.icomp.core.component;

/**
 * A {@link Callback} that ignores every outcome.
 */
public class CallbackAdapter implements Callback {
	@Override
	public void callSucceeded(Object... pResult) {
	}

	@Override
	public void callFailed(Object... pResult) {
	}

	@Override
	public void callTimedOut() {
	}
}
