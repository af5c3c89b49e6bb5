package com.syvetia.icomp.core.service;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;
import com.syvetia.icomp.core.util.handler.ExceptionHandler;
import com.syvetia.icomp.core.util.handler.ExceptionHandlers;

/**
 * Template for the service lifecycle. start() and stop() are synchronized and each hook's failure
 * is routed to the exception handler.
 */
public abstract class AbstractService extends AbstractServiceSupport {

	protected AbstractService() {
		// nop.
	}

	@Override
	public String getName() {
		return mName;
	}
	
	public void setName(String pName) {
		// The name is fixed once started because hashCode() and equals() depend on it.
		Assert.state(!isStarted(), "The service has already been started.");
		Assert.notNull(pName, "The name cannot be null.");
		getLogger().debug("Setting name of this service to %s.", pName);
		mName = pName;
	}

	public ExceptionHandler getExceptionHandler() {
		return mExceptionHandler;
	}

	/**
	 * Sets the exception handler that receive notifications for errors encountered
	 * when starting, stopping or running the service.
	 * @param pExceptionHandler The handler that received notifications of errors.
	 */
	public void setExceptionHandler(ExceptionHandler pExceptionHandler) {
		Assert.notNull(pExceptionHandler, "The exception handler may not be null.");
		mExceptionHandler = pExceptionHandler;
	}

	@Override
	public boolean isStarted() {
		return mStarted;
	}
	
	/**
	 * If already started, the method does nothing.<br/>
	 * Perform the following actions and return.
	 * <ul>
	 * <li>calls the {@link #beforeStart()} template-method ;</li>
	 * <li>calls the {@link #doStart()} method ;</li>
	 * <li>calls the {@link #afterStart()} template-method, which notifies the
	 * registered {@link ServiceListener listeners}.</li>
	 * </ul>
	 * @see #beforeStart()
	 * @see #doStart()
	 */
	@Override
	public synchronized void start() {
		if (isStarted()) {
			return;
		}
		Assert.notNull(getName(), "The name cannot be null when starting.");
		getLogger().info("Starting service %s.", getName());
		try {
			beforeStart();
			doStart();			
		} catch (Exception ex) {
			// After a failed beforeStart() or doStart(), the service stays not started, no
			// listener is notified, and a later stop() does nothing.
			getExceptionHandler().handle(this, "Service %s cannot be started.", ex, getName());
			return;
		}
		// Set before afterStart() so listeners already see isStarted() as true.
		mStarted = true;
		getLogger().info("Service %s started.", getName());
		try {
			afterStart();
		} catch (Exception ex) {
			getExceptionHandler().handle(this, "'afterStart' hook of service %s threw exception. Ignored.",
				ex, getName());
		}
	}

	/**
	 * __hook__ Method called before the service is started.<br/>
	 * If an exception is thrown, the service is not started and the listeners are not notified.
	 * null implementation here.
	 */
	protected void beforeStart() throws Exception {
		// Null implementation.
	}

	/**
	 * __abstract__ __hook__ Method called to really start the service.<br/>
	 * {@link #beforeStart()} has been called.
	 * @see #beforeStart()
	 */
	protected abstract void doStart() throws Exception;

	/**
	 * __hook__ Method called after the service is started. The default implementation
	 * fires the {@link #fireServiceStarted() started event}.<br/>
	 * It is guaranteed not to be called if an error occurs before.
	 */
	protected void afterStart() {
		fireServiceStarted();
	}
	
	@Override
	public synchronized void stop() {
		if (isStarted()) {
			getLogger().info("Stopping service %s.", getName());
			try {
				beforeStop();
			} catch (Exception ex) {
				getExceptionHandler().handle(this, "'beforeStop' hook of service %s threw exception. Ignored.",
					ex, getName());
			}
			try {
				// A failing doStop() still lets the service be marked stopped below.
				doStop();
				getLogger().info("Service %s successfully stopped.", getName());
			} catch (Exception ex) {
				getExceptionHandler().handle(this, "Problem while stopping service %s.", ex, getName());
			}
			// doStop() runs while isStarted() is still true. The flag is cleared before
			// afterStop() so listeners see the service as stopped.
			mStarted = false;
			try {
				afterStop();
			} catch (Exception ex) {
				getExceptionHandler().handle(this, "'afterStop' hook of service %s threw exception. Ignored.",
					ex, getName());
			}
		}
	}

	/**
	 * __hook__ Method called by the {@link #stop()} method before this service is effectively stopped.
	 * null implementation here.
	 */
	protected void beforeStop() {
		// Null implementation.
	}

	/**
	 * __abstract__ __hook__ Method called to really stop the service.
	 * => to be overloaded.
	 * @see #stop()
	 */
	protected abstract void doStop() throws Exception;

	/**
	 * __hook__ Method called after the service is stopped. The default
	 * implementation notifies the registered listeners.
	 */
	protected void afterStop() {
		fireServiceStopped();
	}

	/**
	 * Marks the started service as stopped without calling {@link #doStop()}, then
	 * calls {@link #afterStop()} as {@link #stop()} would do. Used when the service
	 * terminates on its own.
	 * @see #stop()
	 */
	protected void internalStop() {
		// Does nothing when not started, so after stop() no second stopped event is fired.
		if (mStarted) {
			getLogger().info("Service %s stops on internal request.", getName());
			mStarted = false;
			try {
				afterStop();
			} catch (Exception ex) {
				getExceptionHandler().handle(this, "'afterStop' hook of service %s threw exception. Ignored.",
					ex, getName());
			}
		}
	}

	@Override
	public int hashCode() {
		String n = getName();
		// Hashing by name keeps hashCode() consistent with equals(); an unnamed service falls back
		// to identity.
		return n == null ? super.hashCode() : n.hashCode();
	}

	@Override
	public boolean equals(Object pOther) {
		if (pOther == this) {
			return true;
		}
		if (!(pOther instanceof Service)) {
			return false;
		}
		String n = getName();
		// Any Service with the same name is equal, whatever its class. An unnamed service is equal
		// only to itself.
		return n == null ? false : n.equals(((Service) pOther).getName());
	}
	
	public Logger getLogger() {
		return mLogger;
	}
	
	/**
	 * One logger per concrete subclass.
	 */
	private final Logger mLogger = Logger.getLogger(getClass());

	// Internal.
	private boolean mStarted = false;

	// Configuration.
	private String mName;

	private ExceptionHandler mExceptionHandler = ExceptionHandlers.DEFAULT;

}
