/*
 * Adapts an EventReceiver to the EventBus interface: publish passes each event straight to
 * receive. The receiver comes from the constructor or the setter, and the setter rejects null. If
 * an instance is built with the no-argument constructor and never set up, publish throws a
 * NullPointerException.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

public class EventBusToEventReceiver implements EventBus {
    private EventReceiver mEventReceiver;

    public EventBusToEventReceiver() {
    }

    public EventBusToEventReceiver(EventReceiver pEventReceiver) {
        setEventReceiver(pEventReceiver);
    }

    public void setEventReceiver(EventReceiver pEventReceiver) {
        Assert.notNull(pEventReceiver, "The event-receiver may not be null.");
        mEventReceiver = pEventReceiver;
    }

    @Override
    public void publish(Event pEvent) {
        mEventReceiver.receive(pEvent);
    }

}
