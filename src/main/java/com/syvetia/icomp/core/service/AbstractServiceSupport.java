package com.syvetia.icomp.core.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Support for services, essentially it lets service listeners be registered and notified.
 */
public abstract class AbstractServiceSupport implements Service {

	@Override
	public void addServiceListener(ServiceListener pListener) {
		synchronized (mListeners) {
			// Null and duplicate listeners (by equals) are ignored.
			if (pListener != null && !mListeners.contains(pListener)) {
				mListeners.add(pListener);
			}
		}
	}

	@Override
	public void removeServiceListener(ServiceListener pListener) {
		synchronized (mListeners) {
			if (pListener != null) {
				mListeners.remove(pListener);
			}
		}
	}

	/** 
	 * Returns a snapshot of the registered listeners, taken while holding the lock on
	 * the list, so that listeners may be added or removed while an event is fired.
	 * @return a snapshot of the registered listeners.
	 */
	protected ServiceListener[] getServiceListeners() {
		ServiceListener[] listeners;
		synchronized (mListeners) {
			listeners = mListeners.toArray(new ServiceListener[mListeners.size()]);
		}
		return listeners;
	}

	/** Fires a service-started event to the registered listeners. */
	protected void fireServiceStarted() {
		// Listeners run on the firing thread without the list lock, so they may add or remove
		// listeners.
		for (ServiceListener l : getServiceListeners()) {
			l.serviceStarted(this);
		}
	}

	/** Fires a service-stopped event to the registered listeners. */
	protected void fireServiceStopped() {
		for (ServiceListener l : getServiceListeners()) {
			l.serviceStopped(this);
		}
	}

	// Internal.
	private List<ServiceListener> mListeners;

	{
		// Runs before subclass constructors, so listeners can be registered during construction.
		mListeners = new ArrayList<ServiceListener>();
	}

}
