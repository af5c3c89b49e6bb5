/*
 * Adapts one java.util.Timer to InternalTimer: createTask wraps a Runnable in a TimerTask returned
 * as an opaque Object, and the schedule and cancel methods cast it back, so they accept only
 * objects from createTask.
 */
package com.syvetia.icomp.core.timer;

import java.util.TimerTask;

/**
 * Implementation of the {@link com.syvetia.icomp.core.timer.InternalTimer} interface
 * delegating to the {@link java.util.Timer} implementation.
 */
public class JavaInternalTimer implements InternalTimer {

    @Override
    public Object createTask(final Runnable pRunnable) {
        return new TimerTask() {
            @Override
            public void run() {
                pRunnable.run();
            }
        };
    }

    @Override
    public void schedule(Object pTimerTask, long pDelay) {
        mJavaTimer.schedule((TimerTask) pTimerTask, pDelay);
    }

    @Override
    public void schedule(Object pTimerTask, long pDelay, long pPeriod) {
        mJavaTimer.schedule((TimerTask) pTimerTask, pDelay, pPeriod);
    }

    @Override
    public void cancelTask(Object pTimerTask) {
        ((TimerTask) pTimerTask).cancel();
    }

    @Override
    public void dispose() {
        // A cancelled java.util.Timer throws IllegalStateException on any later schedule, so a new
        // instance is needed.
        mJavaTimer.cancel();
    }

    /**
     * Its thread is non-daemon, so it keeps the JVM alive until dispose.
     */
    private java.util.Timer mJavaTimer = new java.util.Timer(false);
    
}
