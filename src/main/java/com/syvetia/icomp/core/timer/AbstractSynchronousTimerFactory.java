package com.syvetia.icomp.core.timer;

import com.syvetia.icomp.core.service.AbstractService;
import com.syvetia.icomp.core.util.Assert;

/**
 * <p>Abstract factory for Java-based timers.</p>
 *
 * <p>The factory uses an internal timer instance to implement the actual timer behavior.</p>
 * <br/>
 * <p>All timers that were created by this factory share a single timer thread (an instance of internal timer)
 * managed by the factory.</p>
 */
public abstract class AbstractSynchronousTimerFactory extends AbstractService implements TimerFactory {

    @Override
    public Timer create(Scheduled pScheduled) {
        // The internal timer exists only between doStart and doStop, so timers can only be created
        // while the factory is started.
        Assert.state(isStarted(), "%s %s is not started.",
                getClass().getSimpleName(), getName());
        TimerImpl timer = createTimer();
        timer.setScheduledObject(pScheduled);
        return timer;
    }

    /**
     * Creates an internal timer used by the factory.
     *
     * @return The internal timer used by the factory.
     */
    protected abstract InternalTimer createInternalTimer();

    /**
     * Creates a timer.
     *
     * @return A new timer.
     */
    protected TimerImpl createTimer(){
        return new TimerImpl();
    }

    @Override
    protected void doStart() {
        // A new internal timer is created on every start, so a stopped factory can be started
        // again.
        mInternalTimer = createInternalTimer();
    }

    @Override
    protected void doStop() {
        mInternalTimer.dispose();
        mInternalTimer = null;
    }


    /**
     * Returns the internal timer used by the factory.
     *
     * @return A valid timer if the factory is started,
     *         {@code null} otherwise.
     */
    InternalTimer getInternalTimer() {
        return mInternalTimer;
    }


    /**
     * Implementation of the {@code Timer} interface
     * delegating to the internal timer.
     */
    protected class TimerImpl implements Timer, Runnable {

        @Override
        public final void schedule(long pDelay) {
            // Any earlier task is cancelled first, so rescheduling replaces the expiry instead of
            // adding a second one. A fresh task is created each time because a java.util.TimerTask
            // cannot be scheduled twice.
            cancel();
            // Null once the factory is stopped, so scheduling requires a started factory.
            InternalTimer it = getInternalTimer();
            mTimerTask = it.createTask(this);
            it.schedule(mTimerTask, pDelay);
        }

        @Override
        public final void schedule(long pDelay, long pPeriod) {
            cancel();
            InternalTimer it = getInternalTimer();
            mTimerTask = it.createTask(this);
            it.schedule(mTimerTask, pDelay, pPeriod);
        }

        @Override
        public void run() {
            // In the synchronous variant this runs directly on the internal timer thread.
            mScheduled.onTimer(this);
        }

        @Override
        public void cancel() {
            // The null check makes cancel a no-op on a timer that is not scheduled. After the
            // factory has stopped, disposing its internal timer has already cancelled the task.
            if (mTimerTask != null) {
                if (getInternalTimer() != null) {
                    getInternalTimer().cancelTask(mTimerTask);
                }
                mTimerTask = null;
            }
        }

        @Override
        public final String getName() {
            return mName;
        }

        @Override
        public final void setName(String pName) {
            mName = pName;
        }

        @Override
        public final Scheduled getScheduledObject() {
            return mScheduled;
        }

        void setScheduledObject(Scheduled pScheduled) {
            mScheduled = pScheduled;
        }
        
        
        /**
         * Name of the timer.
         */
        private String mName = "Unassigned";

        /**
         * Object to schedule for this timer.
         */
        private Scheduled mScheduled;

        /**
         * Current task executing this timer.
         */
        private Object mTimerTask;
        
    }
    
    /**
     * Internal timer shared by all timers managed by this factory.
     */
    private InternalTimer mInternalTimer;
    
}
