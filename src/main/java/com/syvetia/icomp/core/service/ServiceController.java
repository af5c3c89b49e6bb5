package com.syvetia.icomp.core.service;

/**
 * A service that starts and stops other services on its own thread.
 */
public interface ServiceController extends Service {

	/**
	 * Waits until the controller has stopped.
	 */
	void join();

	/**
	 * Waits until the controller has stopped, at most the given time.
	 *
	 * @param pTimeOut The maximum time to wait, in milliseconds.
	 */
	void join(long pTimeOut);

}
