package com.syvetia.icomp.core.event;

/**
 * Interface to convert between {@link com.syvetia.icomp.core.event.Event}s and arrays of objects.
 *
 * @param <T> The type of object this converter converts from
 */
public interface ExtendedEventConverter<T> {

    /**
     * Convert the given event into objects.
     *
     * @param pEvent The event to convert
     * @return The converted objects
     */
    T[] fromEvent(Event pEvent);

    /**
     * Convert the given object into events.
     *
     * @param pObj The object to convert
     * @return The converted events
     */
    Event[] toEvent(T pObj);
}
