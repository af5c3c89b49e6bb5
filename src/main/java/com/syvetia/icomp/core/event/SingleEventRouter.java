package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * This will send an event to the single {@link com.syvetia.icomp.core.event.EventReceiver}
 * mapped to its key in the point-to-point or notification route map. Null keys and
 * null receivers are rejected when the maps are set.
 */
public class SingleEventRouter extends AbstractMapListEventRouter {
    /**
     * Converts the receiver maps into a list of event-receivers by adapter.
     * @param pReceivers the map of event-receivers
     * @return the converted receivers
     */
    private Map<String, EventReceiver[]> convert(final Map<String, EventReceiver> pReceivers) {
        // The whole map is validated before the setter is called. A null key or receiver leaves
        // the previous routing in place.
        Assert.notNull(pReceivers, "The receivers may not be null.");
        final Map<String, EventReceiver[]> map = new HashMap<String, EventReceiver[]>();
        for (final Map.Entry<String, EventReceiver> e : pReceivers.entrySet()) {
            Assert.notNull(e.getKey(), "The receivers may not contain a null key.");
            Assert.notNull(e.getValue(), "No receiver may be a null receiver.");
            // One-element array per key: each key routes to exactly one receiver.
            map.put(e.getKey(), new EventReceiver[] { e.getValue(), });
        }
        return map;
    }

    /**
     * RouteMap saets the event-receiver routing.
     * 
     * @param pReceivers the event-receivers
     */
    public void setPointToPointRouteMap(final Map<String, EventReceiver> pReceivers) {
        // Replaces point-to-point routing with a converted copy of the given map.
        setPointToPointReceivers(convert(pReceivers));
    }

    /**
     * RouteMap saets the event-receiver routing.
     * 
     * @param pReceivers the event-receivers
     */
    public void setNotificationRouteMap(final Map<String, EventReceiver> pReceivers) {
        // Same rules as the point-to-point map, applied to notification routing.
        setNotificationReceivers(convert(pReceivers));
    }
}
