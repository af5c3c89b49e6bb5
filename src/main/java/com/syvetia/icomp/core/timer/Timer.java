package com.syvetia.icomp.core.timer;

/**
 * A timer is an abstraction of a resource that implements
 * a timer delay.
 * <br /><br />
 * A timer is scheduled either once using {@link #schedule(long)}
 * or periodically using {@link #schedule(long, long)}.
 * <br /><br />
 * The timer is considered active between the time it is scheduled
 * and until it expires (when the timer is single-shot) and/or
 * until it is canceled.
 * <br/>
 * After the timer has expired, its schedulable object `onTimer()` method is called.
 * The manner in which the callback is executed is determined by the actual implementation of this interface.
 */
public interface Timer {

    /**
     * Schedules the timer.
     *
     * @param pDelay The timer initial delay in milliseconds.
     */
    void schedule(long pDelay);

    /**
     * Schedules the timer.
     *
     * @param pDelay  The timer initial delay in milliseconds.
     * @param pPeriod The timer period in milliseconds.
     */
    void schedule(long pDelay, long pPeriod);

    /**
     * Cancels the timer.
     * <br /><br />
     * If the timer is not active, calling this method has no effect.
     */
    void cancel();

    /**
     * Returns the name of the timer.
     *
     * @return The name of the timer.
     */
    String getName();

    /**
     * Sets the name of the timer.
     *
     * @param pName The name of the timer.
     */
    void setName(String pName);

    /**
     * Returns the object this timer will schedule at timer expiration.
     *
     * @return The object this timer will schedule at timer expiration.
     */
    Scheduled getScheduledObject();
}
