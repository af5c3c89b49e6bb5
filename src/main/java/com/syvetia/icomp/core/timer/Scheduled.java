package com.syvetia.icomp.core.timer;

/**
 * A schedulable object will be notified when a timer scheduled for this object expires.
 * <br /><br />
 * A schedulable object can have several timers scheduled.
 */
public interface Scheduled {

    /**
     * Called by scheduled timers when they expire.
     *
     * @param pTimer The timer scheduled.
     */
    void onTimer(Timer pTimer);
}
