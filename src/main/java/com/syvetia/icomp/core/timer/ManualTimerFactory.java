package com.syvetia.icomp.core.timer;

import com.syvetia.icomp.core.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A {@code ManualTimerFactory} is a timer factory that produces
 * manual scheduled timer instances.
 * <p>
 * The manual timer does not expire by itself.
 * Timer expiration events are only triggered manually using
 * the expire methods on this factory.
 * </p>
 * <p>
 * Manual scheduled timers are also useful for tests
 * where expiration being triggered manually is
 * actually desired.
 * </p>
 */
public class ManualTimerFactory implements TimerFactory {

    /**
     * Creates a new manual scheduled timer factory.
     */
    public ManualTimerFactory() {

    }

    @Override
    public Timer create(Scheduled pScheduled) {
        Assert.notNull(pScheduled, "The scheduled object may not be null.");
        // No expiry happens until one of the expire methods is called.
        return new ManualTimer(pScheduled);
    }

    /**
     * Gets the manual timer which is scheduling is managed by this factory.
     * <br/><br/>
     * It is represented by the name of the timer.
     * If no timer is scheduled for this name {@code null} is returned.
     *
     * @param pName The name of the timer.
     * @return The scheduled timer if found,
     *         {@code null} otherwise.
     */
    public Timer getScheduledTimer(String pName) {
        // pName must not be null. If several timers share a name, HashMap order decides which one
        // is returned.
        for (Timer t : mScheduled.keySet()) {
            if (pName.equals(t.getName())) {
                return t;
            }
        }
        return null;
    }
    
    /**
     * Gets the manual timer for which it's scheduled object is
     * managed by this factory.
     *
     * @param pScheduled A schedulable object.
     * @return The scheduled timer if found,
     *         {@code null} otherwise.
     */
    public Timer getScheduledTimer(Scheduled pScheduled) {
        for (Timer t : mScheduled.keySet()) {
            if (pScheduled.equals(t.getScheduledObject())) {
                return t;
            }
        }
        return null;
    }
    
    /**
     * Gets all scheduled timers managed by this factory.
     * <br/><br/>
     * The returned set is an unmodifiable view of
     * the scheduled timers.
     *
     * @return All scheduled timers managed by this factory.
     */
    public Set<Timer> getScheduledTimers() {
        // The view is live: it reflects timers scheduled or cancelled later.
        return Collections.unmodifiableSet(mScheduled.keySet());
    }

    /**
     * Tests whether a timer is scheduled by this factory for expiration.
     *
     * @param pTimer The timer to test.
     * @return {@code true} if it is scheduled for expiration,
     *         {@code false} otherwise.
     */
    public boolean isScheduled(Timer pTimer) {
        // Timers of other Timer types are never registered here.
        if (pTimer instanceof ManualTimer) {
            return mScheduled.containsKey(pTimer);
        } else {
            return false;
        }
    }

    /**
     * Manually expires the manually scheduled timer which is scheduling is managed by this factory.
     * <br/><br/>
     * The timer is represented by its schedulable {@link Scheduled} instance.
     * 
     *
     * @param pScheduled A schedulable object.
     * @see #expire(Timer)
     */
    public void expire(Scheduled pScheduled) {
        // If no timer matches, expire receives null, which is a no-op returning false.
        expire(getScheduledTimer(pScheduled));
    }

    /**
     * Manually expires the manually scheduled timer which is scheduling is managed by this factory.
     * <br/><br/>
     * The timer is represented by its name.
     *
     * @param pName The name of the timer.
     * @see #expire(Timer)
     */
    public void expire(String pName) {
        expire(getScheduledTimer(pName));
    }

    /**
     * Manually expires all timers scheduled by this factory.
     * <br/><br/>
     */
    public void expireAll() {
        // Periodic timers are scheduled again on expiry, so work on a snapshot.
        for (Timer timer : new ArrayList<Timer>(mScheduled.keySet())) {
            // A timer cancelled by an earlier callback in this loop is skipped because expire
            // finds no entry. Timers scheduled during the loop are not expired in this pass.
            expire(timer);
        }
    }

    /**
     * Manually expires a manually scheduled timer managed by this factory.
     * <br/><br/>
     * This method will also do nothing if the timer is not scheduled
     * or it was not scheduled by this factory.
     * <br/><br/>
     * The timer will be expired only once, regardless wether it was scheduled nominally or periodically.
     *
     * @param pTimer The timer to manually expire.
     * @return {@code true} on success
     *         {@code false} otherwise.
     */
    public boolean expire(Timer pTimer) {
        // A ManualTimer from another ManualTimerFactory passes this check but is never in this
        // map, so this returns false.
        if (pTimer instanceof ManualTimer) {
            // The entry is removed before the callback, so onTimer may reschedule the timer; a
            // single-shot timer that is rescheduled stays scheduled.
            Boolean periodic = mScheduled.remove(pTimer);
            if (periodic != null) {
                if (periodic) {
                    // A periodic timer is put back before the callback, so it stays scheduled for
                    // the next manual expiry unless onTimer cancels or reschedules it.
                    mScheduled.put(pTimer, true);
                }
                pTimer.getScheduledObject().onTimer(pTimer);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Schedules a timer in this factory.
     * <br/><br/>
     *
     * @param pTimer    The timer to schedule.
     * @param pPeriodic {@code true} for a periodically scheduled timer
     *                  {@code false} for a nominal timer expiration.
     */
    void scheduleTimer(Timer pTimer, boolean pPeriodic) {
        if (pTimer instanceof ManualTimer) {
            // The delay and period are ignored; only the periodic flag is kept, and scheduling
            // again overwrites it.
            mScheduled.put(pTimer, pPeriodic);
        }
    }

    /**
     * Cancels a scheduled timer in this factory.
     *
     * @param pTimer The timer to cancel.
     */
    void cancelTimer(Timer pTimer) {
        if (pTimer instanceof ManualTimer) {
            mScheduled.remove(pTimer);
        }
    }
    
    /**
     * Map of scheduled timers to a boolean status saying wether they
     * are scheduled nominally (false value) or periodically (true value).
     */
    private Map<Timer, Boolean> mScheduled = new HashMap<Timer, Boolean>();

    /**
     * Represents a manual timer.
     */
    private class ManualTimer implements Timer {

        /**
         * Creates a new manual timer.
         *
         * @param pScheduled The schedulable object.
         */
        public ManualTimer(Scheduled pScheduled) {
            mScheduled = pScheduled;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public void setName(String pName) {
            mName = pName;
        }

        @Override
        public Scheduled getScheduledObject() {
            return mScheduled;
        }

        @Override
        public void schedule(long pDelay) {
            scheduleTimer(this, false);
        }

        @Override
        public void schedule(long pDelay, long pPeriod) {
            scheduleTimer(this, true);
        }

        @Override
        public void cancel() {
            cancelTimer(this);
        }

        /**
         * The name of the timer.
         */
        private String mName = "Unassigned";

        /**
         * The scheduled object of the timer.
         */
        private Scheduled mScheduled;
    }
}
