package com.syvetia.icomp.core.timer;

/**
 * <p>Factory for timers using the {@link java.util.Timer} internally.</p>
 *
 * <p>This allows for the creation of {@code Timer} instances which when they will expire 
 * will synchronously execute the {@link com.syvetia.icomp.core.timer.Scheduled} instance they were generated for.</p>
 * <br/>
 * <p>All timers that were created by this factory share a single {@link java.util.Timer} instance
 * managed by the factory.</p>
 * <br/>
 */
public class SynchronousJavaTimerFactory extends AbstractSynchronousTimerFactory {

    /**
     * Creates a new synchronous Java timer factory.
     */
    public SynchronousJavaTimerFactory() {
    }

    @Override
    protected InternalTimer createInternalTimer() {
        // Each start gets a new JavaInternalTimer, because a cancelled java.util.Timer rejects any
        // further scheduling.
        return new JavaInternalTimer();
    }

}
