package com.syvetia.icomp.core.event;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This implementation of an event router uses maps linked to the receivers of
 * any event.
 * <p>
 * <p>
 * The mapping of point-to-point events works over the target of the event, the
 * mapping of notification events over the origin.
 * <p>
 */
public abstract class AbstractMapListEventRouter extends AbstractEventRouter {

    /**
     * Sets the receivers for point-to-point events.
     * 
     * @param pReceivers
     *            The event receivers that can be accessed from the
     *            target of a point-to-point event, not null.
     */
    protected void setPointToPointReceivers(final Map<String, EventReceiver[]> pReceivers) {
        // Stored by reference and not checked; a null map fails only when an event is routed.
        mPointToPointReceivers = pReceivers;
    }

    /**
     * Sets the receivers for notification events.
     * 
     * @param pReceivers
     *            The event receivers that can be accessed from the
     *            origin of a notification event, not null.
     */
    protected void setNotificationReceivers(final Map<String, EventReceiver[]> pReceivers) {
        // Stored by reference and not checked; a null map fails only when an event is routed.
        mNotificationReceivers = pReceivers;
    }

    /**
     * Gets the event receivers of the targeted event. Notification events
     * are routed over their origins, point-to-point events over their targets.
     * For other events an empty array is returned.
     * 
     * @param pEvent
     *            The event that should be routed.
     * @return The receivers of the targeted event, <code>null</code> if none
     *         are mapped.
     */
    @Override
    protected EventReceiver[] getEventReceivers(final Event pEvent) {
        // Notification is tested first, so an event that is both a notification and point-to-point
        // is routed by its origin.
        if (pEvent instanceof NotificationEvent) {
            // An unmapped origin yields null, which route sends to the fallback receiver.
            return mNotificationReceivers.get(pEvent.getOrigin());
        } else if (pEvent instanceof PointToPointEvent) {
            return mPointToPointReceivers.get(((PointToPointEvent)pEvent).getTarget());
        }
        // Any other event gets an empty array and therefore goes to the fallback receiver.
        return NO_EVENT_RECEIVERS;
    }

    /**
     * Initial empty map of point-to-point receivers.
     */
    private Map<String, EventReceiver[]> mPointToPointReceivers = new HashMap<String, EventReceiver[]>();

    /**
     * Initial empty map of notification receivers.
     */
    private Map<String, EventReceiver[]> mNotificationReceivers = new HashMap<String, EventReceiver[]>();
}
