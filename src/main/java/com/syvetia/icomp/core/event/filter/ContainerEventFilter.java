package com.syvetia.icomp.core.event.filter;

import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.EventReceiver;
import com.syvetia.icomp.core.util.Assert;

/**
 * Receiver that filter the events that came from the container.
 *
 * <p>All events that are queried in the container will not be
 * forwarded to the delegate. So it only forwards the events that
 * are not oriented by the container.
 */
public class ContainerEventFilter implements EventReceiver {
    /** {@inheritDoc} */
    @Override
    public void receive(Event pEvent) {
        // Events are dropped while no delegate is set. An event is forwarded only when its origin
        // differs from its container. For example, container "A" with origin "B" passes, and
        // container "A" with origin "A" does not.
        if (mDelegate != null &&
                !pEvent.getContainer().equals(pEvent.getOrigin())) {
            mDelegate.receive(pEvent);
        }
    }

    /**@see #setDelegate(EventReceiver)*/
    private EventReceiver mDelegate;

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
}
