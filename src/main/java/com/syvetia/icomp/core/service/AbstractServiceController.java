package com.syvetia.icomp.core.service;

import com.syvetia.icomp.core.util.Logger;

/**
 * A controller makes the link between several services: it starts its services
 * and, once they are started, fires a
 * {@link ServiceListener#serviceStarted(Service) service started}
 * event for this controller. In the same way it stops all services and fires a 
 * {@link ServiceListener#serviceStopped(Service) service stopped} event.
 * <p>The services are started and stopped by a dedicated controller thread, which
 * uses the <code>startServices()</code> and <code>stopServices()</code> methods for
 * the real job. In order to wait for the termination of the controller's task, the
 * methods <code>join()</code> and <code>join(long)</code> can be called.
 * @see #startServices()
 * @see #stopServices()
 */
public abstract class AbstractServiceController extends AbstractServiceSupport
                                                implements ServiceController {

	/**
	 * {@inheritDoc}
	 * Returns the simple name of the class.
	 */
	@Override
	public String getName() {
		// Subclasses may override this to give a different name.
		return getClass().getSimpleName();
	}
		
	/** {@inheritDoc} */
	@Override
	public synchronized boolean isStarted() {
		// Counts as started while a controller thread exists, including while that thread is
		// stopping its services.
		return mController != null;
	}

	/**
	 * If the controller is in charge of running services, does nothing. Otherwise launch
	 * new controller instance and wait for the {@link #startServices()} operation to be performed.
	 * @see #startServices()
	 */
	@Override
	public synchronized void start() {
		if (mController != null) {
			mLogger.info("The service controller is already started.");
			return;
		}
		ControllerThread c = new ControllerThread();
		mController = c;
		mController.setRunning(true);
		mControllerThread = new Thread(mController, "ServiceControllerThread");
		mControllerThread.start();
		// Waiting on c releases only c's monitor; this controller's monitor stays held until
		// start() returns.
		synchronized (c) {
			try {
				// Wait for the controller to have either stopped or started.
				while (c.isRunning() && !c.isStarted()) {
					c.wait(); // Interruption would make this method to return without error.
				}
			} catch (InterruptedException ex) {
				// nop.
			}
		}
		// Both flags are checked because a stop may have been requested just after the services
		// started.
		if (c.isStarted() && c.isRunning()) {
			fireServiceStarted();
		} else {
			// A failed start resets the state so start() can be retried; no event is fired.
			mController = null;
			mControllerThread = null;
		}
	}

	/**
	 * __abstract__ __hook__ Operation called when a controller instance is trying to start.
	 * => to be implemented.
	 * @return Whether the service has successfully started.
	 */
	protected abstract boolean startServices();

	/** Requests the controller instance to stop and waits for it to terminate. */
	@Override
	public synchronized void stop() {
		if (mController != null) {
			mController.setRunning(false);
			// join() waits on this controller, which releases the lock and lets
			// controllerStopped() run from the controller thread.
			join(); // This is not a simple join because of synchronization.
		}
	}

	/**
	 * __abstract__ __hook__ Method that is called when a controller instance is trying to stop.
	 * => to be implemented.
	 * @return Whether the services have successfully stopped.
	 */
	protected abstract boolean stopServices();

	/** Request the controller instance to stop. This method may be called in the
	 * controller's STOP operation as well as in the STARTING one. */
	protected synchronized void internalStop() {
		if (mController != null) {
			mController.setRunning(false);
		}
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void join() {
		while (mControllerThread != null) {
			try {
				// Woken by notifyAll() in controllerStopped().
				wait();
			} catch (InterruptedException ex) {
				// Ignored: this simply finishes the wait by returning from it.
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void join(long pTimeOut) {
		long currentTime = System.currentTimeMillis();
		// For example, a timeout of 500 at time 1000 ends at 1500. A zero or negative timeout
		// returns at once, and so does a timeout large enough to overflow the sum.
		long endTime = currentTime + pTimeOut;
		while (mControllerThread != null && endTime > currentTime) {
			try {
				// The remaining time is recomputed after every wakeup, so the total wait stays
				// bounded. It is always positive here, so wait(0) never waits without limit.
				wait(endTime - currentTime);
			} catch (InterruptedException ex) {
				// Ignored.
			}
			currentTime = System.currentTimeMillis();
		}
	}

	/** Sets this controller as having joined and notifies (for the <code>join()</code>
	 * methods. This method is called by a stopping controller instance when it knows
	 * the services will not stop or have effectively stopped). */
	synchronized void controllerStopped(ControllerThread pController) {
		// Ignores a thread left over from an earlier start that has been replaced.
		if (pController == mController) {
			mController = null;
			mControllerThread = null;
			notifyAll();
			fireServiceStopped();
		}
	}

	protected Logger getLogger() {
		return mLogger;
	}
	
	// Internal.
	private final Logger mLogger = Logger.getLogger(getClass());

	// Internal.
	private ControllerThread mController;

	private Thread mControllerThread;

	/** Inner class that runs the controller job (start the services, stop them when requested). */
	class ControllerThread implements Runnable {
		
		/**
		 * Do the following actions:
		 * <ul>
		 * <li>calls the {@link #startServices()} method ;</li>
		 * <li>locks until being notified of a stop ;</li>
		 * <li>calls the {@link #stopServices()} method if the services were started ;</li>
		 * <li>signals the controller (of this thread) that it has stopped ;</li>
		 * </ul>
		 * @see #startServices()
		 * @see #stopServices()
		 */
		@Override
		public void run() {
			mStarted = false;
			if (mRunning && startServices()) {
				synchronized (this) {
					// If a stop arrived during startServices(), started is never signalled, but
					// the services are still stopped below.
					if (mRunning) { // Same condition as above for stopping while starting.
						mStarted = true;
						notifyAll();
					}
					try {
						while (mRunning) { // Locks until received the stop notification.
							wait();
						}
					} catch (InterruptedException ex) {
						// nop.
					}
				}
				// Called outside the lock so setRunning() and isRunning() do not block during
				// shutdown.
				stopServices();
			}
			synchronized (this) {
				mRunning = false;
				mStarted = false; // Just in case.
				// Wakes start() when startup failed or was cancelled.
				notifyAll();
			}
			controllerStopped(this);
		}

		/** Tells whether this thread has effectively started the controller.
		 * If a stop requested has occurred while it was starting, this method returns
		 * <code>false</code>. */
		public synchronized boolean isStarted() {
 			return mStarted;
		}

		/** Tells whether this thread is running. Returns false if this instance
		 * has been requested to stop or if the {@link #startServices()} method failed. */
		public synchronized boolean isRunning() {
			return mRunning;
		}

		/** Forces this thread to run or stop. If the flag is set to false, the
		 * thread will at most execute {@link #startServices()} (if it has not started yet).
		 * @param pRunning Whether this instance should be running. */
		public synchronized void setRunning(boolean pRunning) {
			mRunning = pRunning;
			notifyAll(); // We always need to unlock the instance waiting for the stop request.
		}

		// Internal.
		private boolean mStarted = false;
		
		/**
		 * True by default so the thread proceeds to startServices() unless a stop comes first.
		 */
		private boolean mRunning = true;

	} // End of inner class ControllerThread.

}
