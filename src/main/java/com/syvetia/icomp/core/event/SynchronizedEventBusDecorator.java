package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

/**
 * An {@link com.syvetia.icomp.core.event.EventBus} decorator that applies
 * synchronization to all calls to the <b>delegate</b>.
 */
public class SynchronizedEventBusDecorator implements EventBus {
    /**
     * The decorated object of this class.
     */
    private EventBus mDelegate;

    /**
     * Sets the delegate.
     * 
     * @param pDelegate the delegate
     */
    public void setDelegate(final EventBus pDelegate) {
        Assert.notNull(pDelegate, "The delegate may not be null.");
        mDelegate = pDelegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void publish(final Event pEvent) {
        // Locks the delegate object itself, so other code synchronizing on that bus shares this
        // lock. setDelegate must come first, because synchronizing on null throws
        // NullPointerException.
        synchronized (mDelegate) {
            mDelegate.publish(pEvent);
        }
    }
}
