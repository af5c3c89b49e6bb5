package com.syvetia.icomp.core.timer;

/**
 * Represents the interface for any timer implementation.
 */
public interface InternalTimer {

    /**
     * Creates a timer task for this internal timer.
     *
     * @param pRunnable Runnable to execute when the task expires.
     * @return A new valid timer task corresponding to the runnable.
     */
    Object createTask(Runnable pRunnable);

    /**
     * Schedules a timer task that will expire once on this internal timer.
     *
     * @param pTimerTask Timer task to schedule.
     * @param pDelay Delay in milliseconds.
     */
    void schedule(Object pTimerTask, long pDelay);

    /**
     * Schedules a timer task that will expire periodically on this internal timer.
     *
     * @param pTimerTask Timer task to schedule.
     * @param pDelay Delay in milliseconds.
     * @param pPeriod Period in milliseconds.
     */
    void schedule(Object pTimerTask, long pDelay, long pPeriod);

    /**
     * Cancels a timer task executing on this internal timer.
     *
     * @param pTimerTask Timer task to dispose.
     */
    void cancelTask(Object pTimerTask);
    
    /**
     * Disposes all resources used by this internal timer.
     * <p>Once this is called, for the timer to become active again it might be necessary to create a new
     * instance of the internal timer.</p> 
     */
    void dispose();
}
