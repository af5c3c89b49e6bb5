/*
 * Adapts a single-result EventConverter to the array-based ExtendedEventConverter by wrapping each
 * result in a one-element array. The wrapped converter is set by the constructor or by the setter,
 * and only the setter rejects null.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

import java.lang.reflect.Array;

public class EventConverterWrapper<T> implements ExtendedEventConverter<T> {
    private EventConverter<T> mWrapped;

    public EventConverterWrapper() {
    }

    public EventConverterWrapper(EventConverter<T> pWrapped) {
        mWrapped = pWrapped;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T[] fromEvent(Event pEvent) {
        T result = mWrapped.fromEvent(pEvent);
        // The array's component type is the result's runtime class, not T; e.g. a String result
        // gives a String[]. A null result throws a NullPointerException here.
        Object array = Array.newInstance(result.getClass(), 1);
        Array.set(array, 0, result);
        return (T[]) array;
    }

    @Override
    public Event[] toEvent(T pObj) {
        Event e = mWrapped.toEvent(pObj);
        return new Event[]{e};
    }

    public void setEventConverter(EventConverter<T> pConverter) {
        Assert.notNull(pConverter, "The converter may not be null.");
        mWrapped = pConverter;
    }
}
