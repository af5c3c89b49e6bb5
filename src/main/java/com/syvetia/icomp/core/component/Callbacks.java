package com.syvetia.icomp.core.component;

/**
 * Holds, per thread, the call-back for the next request sent by that thread.
 */
public final class Callbacks {
	private static final ThreadLocal<Callback> CALLBACK = new ThreadLocal<Callback>();

	private static final Callback NONE = new CallbackAdapter();

	private Callbacks() {
	}

	/**
	 * Sets the call-back of the next request sent by the calling thread; <code>null</code> clears it.
	 */
	public static void set(Callback pCallback) {
		CALLBACK.set(pCallback);
	}

	/**
	 * @return The call-back set by the calling thread, or <code>null</code>; it is cleared.
	 */
	public static Callback callback() {
		Callback cb = CALLBACK.get();
		CALLBACK.remove();
		return cb;
	}

	/**
	 * @return The call-back set by the calling thread, or one that ignores everything.
	 */
	public static Callback get() {
		Callback cb = CALLBACK.get();
		return cb == null ? NONE : cb;
	}
}
