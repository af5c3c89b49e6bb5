/*
 * Tries a list of converters in order and returns the first result. A converter declines by
 * throwing IllegalArgumentException, and these exceptions are collected. If every converter
 * declines, they become a GroupedException that is the cause of the final
 * IllegalArgumentException. Any other exception type passes straight through and stops the chain.
 * setEventConverterChain must be called before any conversion.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.GroupedException;
import com.syvetia.icomp.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class EventConverterChain<T> implements EventConverter<T> {
    protected static final Logger LOGGER = Logger.getLogger();

    private List<EventConverter<T>> mConverterChain;

    @Override
    public T fromEvent(Event pEvent) {
        List<Throwable> errors = null;
        for (EventConverter<T> eventConverter : mConverterChain) {
            try {
                // The first converter that returns, even with null, wins, and the later converters
                // are not tried.
                return eventConverter.fromEvent(pEvent);

            } catch (IllegalArgumentException e) {
                if (errors == null) {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(e);
            }
        }

        // errors can only be null here when the list was empty, since each declined attempt adds
        // one entry; e.g. three converters that all throw give a GroupedException with three
        // causes.
        if (errors == null) {
            throw new IllegalArgumentException("No converters to convert the event '" + toString(pEvent) + "'.");
        }
        throw new IllegalArgumentException("The event '" + toString(pEvent) + "' could not be converted.",
                new GroupedException(errors));
    }

    @Override
    public Event toEvent(T pObj) {
        List<Throwable> errors = null;
        for (EventConverter<T> eventConverter : mConverterChain) {
            try {
                return eventConverter.toEvent(pObj);

            } catch (IllegalArgumentException e) {
                if (errors == null) {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(e);
            }
        }

        if (errors == null) {
            throw new IllegalArgumentException("No converters to convert the object '" + toString(pObj) + "'.");
        }
        throw new IllegalArgumentException("The object '" + toString(pObj) + "' could not be converted.",
                new GroupedException(errors));
    }

    /**
     * The list is kept by reference, so changes the caller later makes to it change the chain.
     */
    public void setEventConverterChain(List<EventConverter<T>> pConverterChain) {
        Assert.notNull(pConverterChain, "The converter chain may not be null.");
        mConverterChain = pConverterChain;
    }

    /**
     * Null-safe helpers for the error messages; they are protected, so subclasses can change how
     * values appear.
     */
    protected String toString(T pObj) {
        return pObj == null ? "null" : pObj.toString();
    }

    protected String toString(Event pEvent) {
        return pEvent == null ? "null" : pEvent.toString();
    }

}
