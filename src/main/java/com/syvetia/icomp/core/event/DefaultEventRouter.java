package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This implementation of an <code>EventRouter</code> creates maps of the
 * targeted receivers for each event. If no receiver is mapped, the events
 * are routed to <code>fallbackEventReceiver</code>.
 * See doc of <code>EventRouter</code> for more details.
 * <p>
 * The init methods are <code>setPointToPointRouteMap(Map)</code> and
 * <code>setNotificationRouteMap(Map)</code>.
 * <p>
 * 
 * <pre>
 *     &lt;property name="pointToPointRouteMap">
 *         &lt;util:map>
 *             &lt;entry key="Aeolus">
 *                 &lt;list>
 *                     &lt;ref bean="pm:processor#server" />
 *                     &lt;ref bean="pm:processor#client" />
 *                 &lt;/list>
 *             &lt;/entry>
 *         &lt;/util:map>
 *     &lt;/property>
 *     
 *     &lt;property name="notificationRouteMap">
 *         &lt;util:map>
 *             &lt;entry key="Aeolus">
 *                &lt;list>
 *                    &lt;ref bean="pm:processor#receiver" />
 *                &lt;/list>
 *            &lt;/entry>
 *         &lt;/util:map>
 *     &lt;/property>
 * </pre>
 * 
 * </p>
 */
public class DefaultEventRouter extends AbstractMapListEventRouter {

    /**
     * Converts the map to arrays fit for this implementation of
     * AbstractMapListEventRouter.
     * 
     * @param pReceivers
     *            the map of receivers to be converted.
     * @return An array-map containing all keys mapped to event receivers.
     */
    private Map<String, EventReceiver[]> convert(final Map<String, List<EventReceiver>> pReceivers) {
        Assert.notNull(pReceivers, "The receivers may not be null.");

        // Builds a new map of arrays, so later changes to the caller's map or lists do not affect
        // routing.
        Map<String, EventReceiver[]> map = new HashMap<String, EventReceiver[]>();
        for (Map.Entry<String, List<EventReceiver>> e : pReceivers.entrySet()) {
            // HashMap would accept a null key, so it is rejected explicitly.
            Assert.notNull(e.getKey(), "The receivers may not contain a null key.");
            Assert.notNull(e.getValue(), "The receivers may not contain a null list of receivers.");
            Assert.isTrue(!e.getValue().contains(null), "The receivers may not contain a null receiver.");
            List<EventReceiver> list = e.getValue();
            // An empty list is allowed; it becomes an empty array, which sends matching events to
            // the fallback receiver.
            map.put(e.getKey(), list.toArray(new EventReceiver[list.size()]));

        }
        return map;

    }

    /**
     * Initialize the event receivers for point-to-point events.
     * 
     * @param pReceivers
     *            the map of receivers for point-to-point events to be converted,
     *            may not be null.
     */
    public void setPointToPointRouteMap(final Map<String, List<EventReceiver>> pReceivers) {
        // Replaces the whole point-to-point mapping; earlier routes are dropped.
        setPointToPointReceivers(convert(pReceivers));
    }

    /**
     * Initialize the event receivers for notification events.
     * 
     * @param pReceivers
     *            the map of receivers for notification events to be converted, may
     *            not be null.
     */
    public void setNotificationRouteMap(final Map<String, List<EventReceiver>> pReceivers) {
        // Replaces the whole notification mapping; earlier routes are dropped.
        setNotificationReceivers(convert(pReceivers));
    }
}
