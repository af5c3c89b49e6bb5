package com.syvetia.icomp.core.service;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * The {@code AllOrNothingServiceController} guarantees that either all of the services in a collection
 * of services started successfully, or all started services are stopped again.
 * In other words, it guarantees an atomic service start.
 * <br /><br />
 * The services are stopped in the reverse ordering as they were started.
 * <br /><br />
 * In addition, according to the {@code AllOrNothingServiceController} when one
 * of the services starts, one should expect all others to start also for a
 * successful termination of the startServices phase.
 * Similarly, in case one of the services stops unexpectedly, all other services
 * should be stopped for a graceful termination of the stopServices phase.
 * In other words, the services provided are expected to be closely
 * interrelated.
 */
public class AllOrNothingServiceController extends AbstractServiceController implements ServiceListener {


    /**
     * Starting a service needs no action here; only unexpected stops are handled.
     */
    @Override
    public void serviceStarted(Service pService) {

    }

    @Override
    public void serviceStopped(Service pService) {
        // Listeners are removed in stopServices before each stop, so a stop this controller makes
        // itself does not arrive here. Only a service that stops on its own triggers the shutdown
        // of the others.
        getLogger().warn("Service %s unexpectedly stopped. Stopping all other services.", pService.getName());
        internalStop();
    }

    /**
     * Returns a list of the services managed by this allOrNothingServiceController.
     *
     * @return A list of the services managed by this allOrNothingServiceController.
     */
    public List<Service> getServices() {
        // This is a read-only view of the copy made in setServices, not of the caller's original
        // list.
        return Collections.unmodifiableList(mServices);
    }

    /**
     * Sets the list of services to be managed by this allOrNothingServiceController.
     * <p>During the {@link #start()}, the services will be started in the order they are
     * provided and started ones will be stopped in reverse order when
     * something goes wrong.</p>
     * <p>During the {@link #stop()}, only started services will be stopped in reverse order.
     * Stopped ones will be skipped.</p>
     *
     * @param pServices The list of services to be managed by this allOrNothingServiceController.
     *                  May not be {@code null} or empty, nor contain {@code null} or identical services.
     */
    public void setServices(List<? extends Service> pServices) {
        // The set uses equals and hashCode, so two distinct objects that compare equal also count
        // as identical services.
        Assert.notNull(pServices, "The service list may not be null.");
        Assert.notEmpty(pServices, "The service list may not be empty.");
        Set<Service> serviceSet = new HashSet<Service>();
        for (Service service : pServices) {
            Assert.notNull(service, "The service list may not contain null.");
            Assert.isTrue(serviceSet.add(service), "The service list may not contain two identical services.");
        }
        // The list is copied, so later changes to the caller's list do not change the start or
        // stop order.
        mServices = new ArrayList<Service>(pServices);
    }


    /**
     * The listener is registered on every service reached, including ones already started.
     * Services after the first failure are never reached and get no listener.
     */
    @SuppressWarnings({"ConstantConditions"})
    @Override
    protected boolean startServices() {
        Logger logger = getLogger();
        boolean failure = false;
        for (Service service : mServices) {
            service.addServiceListener(this);
            if (service.isStarted()) {
                logger.info("Skipping service %s as it is already started.", service.getName());
            } else {
                // A thrown exception only logs. Success is decided by isStarted() below, so a
                // service that throws but reports itself started counts as started.
                try {
                    service.start();
                } catch (Exception e) {
                    logger.error("Unexpected error while starting service %s.", e, service.getName());
                }
                if (!service.isStarted()) {
                    logger.warn("Start of service %s failed.", service.getName());
                    failure = true;
                    break;
                }
            }
        }
        // On failure every started service is stopped in reverse order, including services that
        // were already running before this call.
        if (failure) {
            logger.warn("Some services could not be started. Stopping.");
            stopServices();
        }
        return !failure;
    }

    /**
     * The listener is removed before each stop so that the stop does not call back into
     * serviceStopped. This method always reports success, even when a stop throws.
     */
    @SuppressWarnings({"ConstantConditions"})
    @Override
    protected boolean stopServices() {
        Logger logger = getLogger();
        ListIterator<Service> iterator = mServices.listIterator(mServices.size());
        while (iterator.hasPrevious()) {
            Service service = iterator.previous();
            service.removeServiceListener(this);
            if (service.isStarted()) {
                try {
                    service.stop();
                } catch (Exception e) {
                    logger.error("Unexpected error while stopping service %s.", e, service.getName());
                }
            } else {
                logger.info("Skipping service %s as it is already stopped.", service.getName());
            }
        }
        return true;
    }

    private List<Service> mServices;
}
