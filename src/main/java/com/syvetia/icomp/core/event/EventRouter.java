package com.syvetia.icomp.core.event;

/**
 * Interface to route received events to other components.
 */
public interface EventRouter {

    /**
     * Send the given event in the event bus. This should forward the event to the component that is supposed to work
     * with that event.
     *
     * @param pEvent The event to send
     */
    void route(Event pEvent);

}
