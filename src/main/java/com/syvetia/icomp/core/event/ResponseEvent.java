package com.syvetia.icomp.core.event;

/**
 * This type of event provides the impact of a {@link com.syvetia.icomp.core.event.RequestEvent}.
 * If the receiver of a RequestEvent cannot handle the request operation or some other
 * problem occurs, then a ResponseEvent can be returned.
 */
public interface ResponseEvent extends NotificationEvent {
    /**
     * EVENT_TYPE.
     */
    String EVENT_TYPE = "ResponseEvent";

    /**
     * Returns the value of the type field. This holds a value that
     * further distinguishes one {@link com.syvetia.icomp.core.event.ResponseEvent}
     * from another. This field should contain a value from the {@link com.syvetia.icomp.core.FieldType}
     * enumeration.
     * 
     * @return the type
     */
    String getType();

    /**
     * Returns the request event that matches this response.
     * 
     * @return the request event
     */
    RequestEvent getRequestEvent();

    /**
     * Returns true if this event represents a failure.
     * 
     * @return true if this a failure, false if a successful request
     */
    boolean isFailure();

    /**
     * Returns the result parameters. These parameters provide the result
     * of the operation of the component. If {@link #isFailure()}, then
     * this array should be use to specify issues.
     * 
     * @return the result parameters
     */
    Object[] getResult();
}
