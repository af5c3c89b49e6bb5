package com.syvetia.icomp.core.event;

/**
 * An point-to-point event has more than one participant, where one is
 * the sender and one or more are the receiver(s). The participants are
 * functional components. The latter of which is assumed to be singular
 * unless it wants to prove otherwise. This event is used to simulate a
 * method call.
 */
public interface PointToPointEvent extends Event {
    /**
     * Returns the target of the event. This points to the system that
     * should handle the event. Typically a point-to-point event
     * will be sent at once to just one functional component.
     * 
     * @return the target
     */
    String getTarget();
}
