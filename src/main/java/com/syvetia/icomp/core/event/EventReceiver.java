package com.syvetia.icomp.core.event;

/**
 * Interface to receive events.
 */
public interface EventReceiver {

    /**
     * Receive the given event.
     *
     * @param pEvent The event to receive
     */
    void receive(Event pEvent);

}
