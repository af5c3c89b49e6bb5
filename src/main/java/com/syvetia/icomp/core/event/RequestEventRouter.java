package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * This will send a request event to an {@link com.syvetia.icomp.core.event.EventReceiver}
 * that matches the operation of the request.
 */
public class RequestEventRouter extends AbstractEventRouter {
    /**
     * Operation mapping.
     */
    private Map<String, EventReceiver[]> mOperationReceivers = new HashMap<String, EventReceiver[]>();

    /**
     * RouteMap saets the event-receiver routing.
     * 
     * @param pReceivers the event-receivers
     */
    public void setOperationRouteMap(final Map<String, EventReceiver> pReceivers) {
        Assert.notNull(pReceivers, "The receivers may not be null.");
        // A new map replaces the old one, so operations missing from the argument stop being
        // routed. The caller's map is copied, not kept.
        mOperationReceivers = new HashMap<String, EventReceiver[]>();
        for (final Map.Entry<String, EventReceiver> e : pReceivers.entrySet()) {
            Assert.notNull(e.getKey(), "The receivers may not contain a null key.");
            Assert.notNull(e.getValue(), "No receiver may be a null receiver.");
            // Wrapped in a one-element array to match what getEventReceivers returns: one receiver
            // per operation.
            mOperationReceivers.put(e.getKey(), new EventReceiver[] { e.getValue(), });
        }
    }

    /**
     * Returns the event-receivers for the operation, where the request event
     * contains the operation name in {@link RequestEvent#getOperation()}.
     */
    @Override
    protected EventReceiver[] getEventReceivers(final Event pEvent) {
        if (pEvent instanceof RequestEvent) {
            // An operation with no mapping gives null from the map lookup.
            return mOperationReceivers.get(((RequestEvent) pEvent).getOperation());
        }
        // Events that are not RequestEvents are never routed by this router.
        return NO_EVENT_RECEIVERS;
    }
}
