package com.syvetia.icomp.core.event.filter;

import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.EventReceiver;
import com.syvetia.icomp.core.util.Assert;

/**
 * Receiver that filter the events by the origin container name.
 *
 * <p>It passes thru only those events that are query from the
 * indicated container.
 */
public class EventFromContainerFilter implements EventReceiver {
    /** {@inheritDoc} */
    @Override
    public void receive(Event pEvent) {
        // Nothing passes until both the delegate and the container are set. The XOR works like
        // this: with mFilterOut false, only events whose container equals mContainer pass; with
        // mFilterOut true, only the others pass. For example, with container "A" and mFilterOut
        // true, an event from "B" gives true ^ false, which is true, so it is forwarded.
        if (mDelegate != null && mContainer != null &&
                (mFilterOut ^ mContainer.equals(pEvent.getContainer()))) {
            mDelegate.receive(pEvent);
        }
    }

    /**@see #setDelegate(EventReceiver)*/
    private EventReceiver mDelegate;

    /**@see #setContainer(String)*/
    private String        mContainer;

    /**@see #setFilterOut(boolean)*/
    private boolean       mFilterOut;

    /**
     * Sets the delegate where the events will be forwarded to.
     * @param pDelegate the delegate receiver
     * @throws IllegalArgumentException if a <code>null</code>
     *          object is passed as argument
     */
    public void setDelegate(EventReceiver pDelegate) {
        Assert.notNull(pDelegate, "The delegate may not be null.");
        mDelegate = pDelegate;
    }

    /**
     * Sets the container name.
     * @param pContainer the container name
     * @throws IllegalArgumentException if a <code>null</code>
     *          object is passed as argument
     */
    public void setContainer(String pContainer) {
        Assert.notNull(pContainer, "The name may not be null.");
        mContainer = pContainer;
    }

    /**
     * Sets if only the events from the indicated container are allowed
     * pass thru or only all other events.
     * <p>The default is only the events from the indicated container.
     * @param pFilterOut True to filter out those events from the indicated
     *          container, false to filter all other events
     */
    public void setFilterOut(boolean pFilterOut) {
        // Takes effect on the next receive; the default is false.
        mFilterOut = pFilterOut;
    }
}
