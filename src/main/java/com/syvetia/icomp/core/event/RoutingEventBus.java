package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;

/**
 * A simple {@link com.syvetia.icomp.core.event.EventBus} that will route
 * an event to the {@link com.syvetia.icomp.core.event.EventRouter}.
 */
public class RoutingEventBus implements EventBus {
    /**
     * Protected logger.
     */
    protected static final Logger LOGGER = Logger.getLogger();

    /**
     * The router.
     */
    private EventRouter mRouter;

    /**
     * Sets the eventRouter.
     * 
     * @param pRouter the eventRouter
     */
    public void setEventRouter(final EventRouter pRouter) {
        Assert.notNull(pRouter, "The router may not be null.");
        mRouter = pRouter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void publish(final Event pEvent) {
        // Null is rejected even when no router has been set.
        Assert.notNull(pEvent, "The event may not be null.");
        // Publishing before a router is set is not an error. The event is logged at warn level and
        // dropped.
        if (mRouter == null) {
            LOGGER.warn("Router was null when trying to send event: %s.", pEvent);
        } else {
            mRouter.route(pEvent);
        }
    }
}
