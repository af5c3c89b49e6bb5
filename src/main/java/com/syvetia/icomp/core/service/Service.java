package com.syvetia.icomp.core.service;

/**
 * A {@code Service} is an object that may be started or stopped.
 */
public interface Service {

    /**
     * Returns the name of the service.
     * <br /><br />
     * The name is only used for context information.
     * It may not be {@code null} nor empty.
     *
     * @return The name of the service.
     */
    String getName();

    /**
     * Starts the service.
     *
     * @throws com.syvetia.icomp.core.error.ServiceStartException If the service could not be started
     *                                           or it had already started.
     */
    void start();

    /**
     * Stops the service.
     *
     * @throws com.syvetia.icomp.core.error.ServiceStopException If the service could not be stopped
     *                                           or it had already stopped.
     */
    void stop();

    /**
     * Tells wether the service has started.
     *
     * @return {@code true} if the service has started,
     *         {@code false} otherwise.
     */
    boolean isStarted();


    /**
     * Adds a service listener.
     *
     * @param pListener The listener.
     */
    void addServiceListener(ServiceListener pListener);

    /**
     * Removes a service listener.
     *
     * @param pListener The listener.
     */
    void removeServiceListener(ServiceListener pListener);

}
