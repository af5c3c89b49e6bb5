package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

/**
 * Forwards the events that are sent to this {@link com.syvetia.icomp.core.event.EventReceiver}
 * to another {@link com.syvetia.icomp.core.event.EventReceiver}.
 */
public class ForwardingActiveEventQueue extends AbstractActiveEventQueueService {
    /**
     * Event-receiver.
     */
    private EventReceiver mEventReceiver;

    /**
     * Sets the eventReceiver.
     * 
     * @param pEventReceiver the eventReceiver
     */
    public void setEventReceiver(final EventReceiver pEventReceiver) {
        Assert.notNull(pEventReceiver, "The event-receiver may not be null.");
        mEventReceiver = pEventReceiver;
    }

    /** {@inheritDoc} */
    @Override
    protected void beforeStart() throws Exception {
        // Start fails here if no receiver was set, so doProcess can use mEventReceiver without a
        // null test.
        super.beforeStart();
        Assert.notNull(mEventReceiver, "There must be an EventReceiver configured.");
    }

    /** {@inheritDoc} */
    @Override
    protected void doProcess(final Event pEvent) {
        // Events are passed on unchanged to the configured receiver.
        mEventReceiver.receive(pEvent);
    }
}
