package com.syvetia.icomp.core.timer;

/**
 * <tt>TimeGuard</tt> represents an object used to guard
 * and enforce time related operations.
 * <br /><br />
 * For instance, the <tt>TimeGuard</tt> interface
 * eases testing code which involves the pausing of
 * the current thread or the current time,
 * which is non-deterministic to test against.
 */
public interface TimeGuard {

    /**
     * Sleeps for a specific amount of time.
     * <br /><br />
     * It could be implemented as a call to {@link Thread#sleep(long)}
     * or instead, it can rely on an internal clock when
     * deterministic time is needed.
     *
     * @param pPeriod The time period.
     * @throws InterruptedException When the tread is interrupted.
     */
    void sleep(long pPeriod) throws InterruptedException;

    /**
     * Returns the current time in milliseconds.
     * <br /><br />
     * It could rely on {@link System#currentTimeMillis()}
     * or instead using an internal clock whenever deterministic
     * time is needed.
     *
     * @return The current time in milliseconds.
     */
    long currentTime();
}
