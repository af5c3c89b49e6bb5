package com.syvetia.icomp.core.event;

/**
 * NotificationEvents are notification of something that has occurred, so the
 * recipient means that something will need to be done. It also implies that
 * a notification event will receive no reply. A {@link com.syvetia.icomp.core.event.NotificationEvent}
 * can be sent to multiple recipients, but typically the target of such an event is
 * considered "all listeners" or some other equivalent concept.
 * 
 * <p>
 * These events do not declare any properties beyond those of the supertype {@link Event}.
 */
public interface NotificationEvent extends Event {
}
