package com.syvetia.icomp.core.event;

/**
 * This interface represents an internal notification echoed by
 * a functional component. These events typically contain a type
 * that references some property or notification and the value(s)
 * relevant to that property or notification.
 */
public interface ListenerEvent extends NotificationEvent {
    /**
     * EVENT_TYPE.
     */
    String EVENT_TYPE = "ListenerEvent";

    /**
     * Returns the value of the type field. This holds a value that
     * further distinguishes one {@link com.syvetia.icomp.core.event.ListenerEvent}
     * from another. This field should contain a value from the {@link com.syvetia.icomp.core.FieldType}
     * enumeration.
     * 
     * @return the type
     */
    String getType();

    /**
     * Returns the name of the response that gave way to this event. This
     * matches the same values from the {@link com.syvetia.icomp.core.descriptor.api.ApiResponse}.
     * 
     * @return the event
     */
    String getEvent();

    /**
     * Returns the parameters of this event. These parameters match the data
     * that came from a response.
     * 
     * @return the parameters
     */
    Object[] getParameters();

}
