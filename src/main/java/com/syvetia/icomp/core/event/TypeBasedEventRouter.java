package com.syvetia.icomp.core.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Routes the events based on the class of the event, and the class' superclasses
 * and interfaces. This can be beneficial when using classes that contain an
 * interface.
 */
public class TypeBasedEventRouter extends AbstractEventRouter {
    /**
     * The map of event-receivers.
     */
    private Map<Class<?>, EventReceiver> mMap;

    /**
     * Map for performance increase.
     */
    private Map<Class<?>, EventReceiver[]> mCache = new HashMap<Class<?>, EventReceiver[]>();

    /**
     * Sets the eventReceiverMap.
     * 
     * @param pMap the eventReceiverMap
     */
    public void setEventReceiverMap(final Map<Class<?>, EventReceiver> pMap) {
        mMap = pMap;
        // The cache is cleared with each new map so lookups built from the old map are not reused.
        mCache.clear();
    }

    /**
     * Returns the event-receivers for the object of the event.
     * 
     * @param pEvent the event
     * @return the event-receivers
     */
    @Override
    protected EventReceiver[] getEventReceivers(final Event pEvent) {
        // The cache is keyed by concrete class. Only the first event of each class walks the
        // hierarchy. Empty results are cached too, so unmatched classes are not walked again.
        EventReceiver[] result = mCache.get(pEvent.getClass());
        if (result == null) {
            // The set removes duplicates, so a receiver mapped to several types in one hierarchy
            // is returned once. Array order is unspecified.
            final Set<EventReceiver> ers = new HashSet<EventReceiver>();
            addEventReceivers(ers, pEvent.getClass());
            result = ers.isEmpty() ? NO_EVENT_RECEIVERS : ers.toArray(new EventReceiver[ers.size()]);
            mCache.put(pEvent.getClass(), result);
        }
        return result;
    }

    /**
     * Adds the receivers that are in the map for the class, or any of the
     * classes' superclasses and interfaces.
     * 
     * @param pSet the set where the event-receivers are added
     * @param pClass the class of the event
     */
    private void addEventReceivers(final Set<EventReceiver> pSet, final Class<?> pClass) {
        // Recursion ends above Object and above interfaces, whose getSuperclass returns null.
        if (pClass == null) {
            return;
        }
        final EventReceiver er = mMap.get(pClass);
        if (er != null) {
            pSet.add(er);
        }

        // Every interface and superclass level is searched, not just the nearest match, so all
        // mapped receivers are collected.
        for (final Class<?> iface : pClass.getInterfaces()) {
            addEventReceivers(pSet, iface);
        }
        addEventReceivers(pSet, pClass.getSuperclass());
    }
}
