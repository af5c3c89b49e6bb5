package com.syvetia.icomp.core.timer;

/**
 * A <tt>TimerFactory</tt> is an abstraction of a resource that implements
 * a timer mechanism for objects implementing {@link Scheduled} interface.
 */
public interface TimerFactory {

    /**
     * Creates a new timer for a schedulable object.
     *
     * @param pScheduled The object to schedule.
     * @return A valid timer for a schedulable object.
     */
    Timer create(Scheduled pScheduled);
}
