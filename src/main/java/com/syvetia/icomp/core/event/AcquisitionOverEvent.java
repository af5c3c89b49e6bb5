package com.syvetia.icomp.core.event;

/**
 * The notification event that an acquisition is over.
 */
public interface AcquisitionOverEvent extends NotificationEvent {

    /**
     * The type (name) of this event.
     *
     * @see Event#getType()
     */
    public static final String EVENT_TYPE = "AcquisitionOverEvent";

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.Event#getType()
     */
    @Override
    String getType();

    /**
     * Gets the event containing the acquisition time.
     * 
     * @return the time event.
     */
    TimeEvent getTimeEvent();
}
