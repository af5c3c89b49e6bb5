package com.syvetia.icomp.core.service;

/**
 * Listener notified when a {@link Service} has started or stopped.
 */
public interface ServiceListener {

	/**
	 * Called once the service has started.
	 *
	 * @param pService The service.
	 */
	void serviceStarted(Service pService);

	/**
	 * Called once the service has stopped.
	 *
	 * @param pService The service.
	 */
	void serviceStopped(Service pService);

}
