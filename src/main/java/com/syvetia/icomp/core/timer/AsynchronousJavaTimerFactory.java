package com.syvetia.icomp.core.timer;

/**
 * <p>Factory for timers using the {@link java.util.Timer} internally.</p>
 *
 * <p>This allows for the creation of {@code Timer} instances which will expire asynchronously
 * by posting a {@code TimerEvent} on an {@code ActiveEventQueue} whenever timers expire.</p>
 * <br/>
 * <p>All timers that were created by this factory share a single {@link java.util.Timer} instance
 * managed by the factory.</p>
 * <br/>
 */
public class AsynchronousJavaTimerFactory extends AbstractAsynchronousTimerFactory {

    /**
     * Creates a new asynchronous Java timer factory.
     */
    public AsynchronousJavaTimerFactory() {
    }

    @Override
    protected InternalTimer createInternalTimer() {
        // Each start gets a new JavaInternalTimer, because a cancelled java.util.Timer rejects any
        // further scheduling.
        return new JavaInternalTimer();
    }

}
