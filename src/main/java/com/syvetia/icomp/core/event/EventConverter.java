package com.syvetia.icomp.core.event;

/**
 * Interface to convert between {@link com.syvetia.icomp.core.event.Event}s and objects.
 *
 * @param <T> The type of object this converter converts from/to
 */
public interface EventConverter<T> {

    /**
     * Convert the given event into an object.
     *
     * @param pEvent The event to convert
     * @return The converted object
     */
    T fromEvent(Event pEvent);

    /**
     * Convert the given object into an event.
     *
     * @param pObj The object to convert
     * @return The converted event
     */
    Event toEvent(T pObj);
}
