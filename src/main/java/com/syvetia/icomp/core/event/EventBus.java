package com.syvetia.icomp.core.event;

/**
 * Publish-only interface for a bus to receive events.
 */
public interface EventBus {

    /**
     * Send the given event to the event bus.
     *
     * @param pEvent The event to send
     */
    void publish(Event pEvent);

}
