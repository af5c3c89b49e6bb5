package com.syvetia.icomp.core.service;

/**
 * Service embedding a running thread. The parameter <code>passive</code>
 * controls whether the threaded mode is effective or not.<br/>
 * When this service stops, its thread is <em>joined</em> for a limited time.
 * @see #doStart()
 * @see #afterStop()
 */
public abstract class AbstractActiveService extends AbstractService implements Runnable {

	/** Time to wait for the thread to stop (in ms). */
	private static final long WAIT_STOP_TIME = 5 * 1000;

	/**
	 * Create the thread and start it, unless the service is passive. The service
	 * thread ends when the control exits from the <code>run()</code> method.<br/>
	 * {@inheritDoc}
	 */
	@Override
	protected final void doStart() {
		if (!mPassive) {
			// Locked with afterStop() so mThread is always written and read consistently.
			synchronized (this) {
				mThread = new Thread(this, getName());
				// Non-daemon, so the JVM keeps running while the service thread runs.
				mThread.setDaemon(false);
				mThread.start();
			}
		}
	}

	/**
	 * Waits up to {@value #WAIT_STOP_TIME} ms for the service thread to stop,
	 * unless it is called from that thread itself.<br/>
	 * {@inheritDoc}
	 */
	@Override
	protected void afterStop() {
		Thread thread;
		synchronized (this) {
			thread = mThread;
			// Cleared under the lock, so when stops overlap only one caller gets the thread to
			// join.
			mThread = null;
		}
		if (thread != null) {
			try {
				getLogger().debug("Waiting for the service %s to stop.", getName());
				// Don't join itself.
				if (Thread.currentThread() != thread) {
					thread.join(WAIT_STOP_TIME);
					if (thread.isAlive()) {
						// The handler receives a null exception here; there is only a timeout to
						// report.
						getExceptionHandler().handle(this, "Service %s is not yet stopped.", null, getName());
					}
				} else {

					// This happens when the service thread itself triggers the stop, for example
					// through internalStop() called from run().
					getLogger().info("Service %s is not stopped because we are in it, it is supposed to stop soon.",
					               getName());
				}
			} catch (InterruptedException ex) {
				getLogger().error("Interrupted while waiting for %s to stop.", ex, getName());
			}
		}
		super.afterStop();
	}

	/**
	 * Returns the thread of control started by this service.
	 * @return the thread of control started by this service or <code>null</code>
	 *         if the service is passive or stopped.
	 * @see #doStart()
	 */
	protected Thread getThread() {
		return mThread;
	}

	/**
	 * Tells if this service runs without starting its own thread.
	 */
	public boolean isPassive() {
		return mPassive;
	}

	/**
	 * Controls if this service starts its own thread or not.
	 * This method must be called before {@link #start()} to take effect.
	 * @see #isPassive()
	 */
	public void setPassive(boolean pPassive) {
		// Has no effect on a running service, because doStart() has already decided whether to
		// create a thread.
		mPassive = pPassive;
	}

	// Internal.
	private Thread mThread;

	// Configuration.
	private boolean mPassive;

}
