package com.syvetia.icomp.core.timer;

/**
 * <tt>TimeGuards</tt> provides a set of useful {@link TimeGuard} implementations.
 *
 */
public final class TimeGuards {

    /**
     * The default time guard.
     */
    public static final TimeGuard DEFAULT = new TimeGuard() {

        @Override
        public void sleep(long pPeriod) throws InterruptedException {
            // A negative period throws IllegalArgumentException.
            Thread.sleep(pPeriod);
        }

        @Override
        public long currentTime() {
            // This is wall-clock time, so it can jump when the system clock is changed.
            return System.currentTimeMillis();
        }
    };

    /**
     * Prevent instantiation.
     */
    private TimeGuards() {
    }
}
