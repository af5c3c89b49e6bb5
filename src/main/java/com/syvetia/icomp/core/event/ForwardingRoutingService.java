package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.service.AbstractService;
import com.syvetia.icomp.core.util.Assert;

/**
 * An {@link com.syvetia.icomp.core.event.EventRouter} that forwards all events
 * to an {@link com.syvetia.icomp.core.event.EventReceiver}. Routing is
 * synchronized.
 */
public class ForwardingRoutingService extends AbstractService implements EventRouter, EventReceiver {
    /**
     * The event-receiver.
     */
    private EventReceiver mForwarding;

    /**
     * Sets the forwarding property.
     * 
     * @param pForwarding the forwarding event-receiver
     */
    public void setEventReceiver(final EventReceiver pForwarding) {
        Assert.notNull(pForwarding, "The event-receiver may not be null.");
        mForwarding = pForwarding;
    }

    /**
     * Checks that there is an event receiver defined.
     */
    @Override
    protected void doStart() throws Exception {
        // This check at start is what lets route use mForwarding without a null test.
        Assert.notNull(mForwarding, "The event-receiver must have been set.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doStop() throws Exception {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void receive(final Event pEvent) {
        // Receiving and routing are the same path, so this can sit either as a receiver or as a
        // router.
        route(pEvent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void route(final Event pEvent) {
        // Events routed while the service is not started are dropped, not queued.
        if (isStarted()) {
            // The lock on this instance is held during the downstream receive, so all routing
            // through here is serialized.
            mForwarding.receive(pEvent);
        }
    }
}
