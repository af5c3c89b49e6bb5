package com.syvetia.icomp.core.event;

/**
 * This event represents the passing of a period of time.
 */
public interface TimeEvent extends NotificationEvent {
    /**
     * EVENT_TYPE.
     */
    String EVENT_TYPE = "TimeEvent";

    /**
     * Returns the value of the type field. This holds a value that
     * further distinguishes one {@link com.syvetia.icomp.core.event.TimeEvent}
     * from another. This field should contain a value from the {@link com.syvetia.icomp.core.FieldType}
     * enumeration.
     * 
     * @return the type
     */
    String getType();
}
