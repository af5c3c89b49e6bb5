package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.GroupedException;
import com.syvetia.icomp.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements a {@link com.syvetia.icomp.core.event.ExtendedEventConverter}
 * by delegating all calls to each of the {@link com.syvetia.icomp.core.event.ExtendedEventConverter}s
 * within the chain of converters, until one does not throw an {@link IllegalArgumentException}.
 */
public class ExtendedEventConverterChain<T> implements ExtendedEventConverter<T> {
    /**
     * Protected logger.
     */
    protected static final Logger LOGGER = Logger.getLogger();

    /**
     * Converter chain.
     */
    private List<? extends ExtendedEventConverter<T>> mConverterChain;

    /** {@inheritDoc} */
    @Override
    public T[] fromEvent(final Event pEvent) {
        // Stays null until some converter rejects the input. After the loop, null can only mean
        // the chain held no converters.
        List<Throwable> causes = null;
        for (final ExtendedEventConverter<T> eventConverter : mConverterChain) {
            try {
                // The first converter that returns without an IllegalArgumentException wins, so
                // list order sets priority. Any other exception type leaves the chain at once.
                return eventConverter.fromEvent(pEvent);
            } catch (final IllegalArgumentException e) {
                if (causes == null) {
                    causes = new ArrayList<Throwable>();
                }
                causes.add(e);
            }
        }
        // Each pass either returns or records a cause, so null here means an empty list.
        if (causes == null) {
            throw new IllegalArgumentException("No converters to convert the event '" + toString(pEvent) + "'.");
        }
        // Every converter rejected the event. All rejections are kept, in chain order, inside the
        // grouped cause.
        throw new IllegalArgumentException("The event '" + toString(pEvent) + "' could not be converted.",
                new GroupedException(causes));
    }

    /** {@inheritDoc} */
    @Override
    public Event[] toEvent(final T pObj) {
        // Same rules as fromEvent: the first converter that accepts the object wins, and
        // rejections are collected.
        List<Throwable> causes = null;
        for (final ExtendedEventConverter<T> eventConverter : mConverterChain) {
            try {
                return eventConverter.toEvent(pObj);
            } catch (final IllegalArgumentException e) {
                if (causes == null) {
                    causes = new ArrayList<Throwable>();
                }
                causes.add(e);
            }
        }
        if (causes == null) {
            throw new IllegalArgumentException("No converters to convert the object '" + toString(pObj) + "'.");
        }
        throw new IllegalArgumentException("The object '" + toString(pObj) + "' could not be converted.",
                new GroupedException(causes));
    }

    /**
     * Sets the comverterChain.
     * 
     * @param pConverterChain the converterChain
     */
    public void setEventConverterChain(final List<? extends ExtendedEventConverter<T>> pConverterChain) {
        Assert.notNull(pConverterChain, "The converter chain may not be null.");
        // The list is stored by reference, so later changes to it change the chain.
        mConverterChain = pConverterChain;
    }

    /**
     * Returns the string representation of the object.
     * 
     * @param pObj the object
     * @return the string representation
     */
    protected String toString(final T pObj) {
        // Null-tolerant so the failure message can still be built for a null input.
        return pObj == null ? "null" : pObj.toString();
    }

    /**
     * Returns the string representation of the event.
     * 
     * @param pEvent the event
     * @return the string representation
     */
    protected String toString(final Event pEvent) {
        return pEvent == null ? "null" : pEvent.toString();
    }
}
