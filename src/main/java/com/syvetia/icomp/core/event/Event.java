package com.syvetia.icomp.core.event;

import java.util.Date;

/**
 * Event that is send by the distribution layer
 */
public interface Event {
    /**
     * Shared origin string for events whose origin is not known.
     */
    static final String UNKNOWN_ORIGIN = "Unknown";

    /**
     * The origin of the event.
     *
     * @return The origin of the event
     */
    String getOrigin();

    /**
     * Get the type indicator of the event.
     *
     * @return The type string of the event
     */
    String getType();

    /**
     * Get a unique id for the event. This can be used to identify the event and include the used id in derived events.
     *
     * @return The unique id
     */
    String getUniqueId();

    /**
     * Get the timestamp of the event.
     *
     * @return The timestamp of the event
     */
    Date getTimeStamp();

    /**
     * The container the event has been distributed through.
     *
     * @return The container the event has been distributed through.
     */
    String getContainer();

    /**
     * The sequence number of this event in this container.
     *
     * @return The sequence number of this event in this container.
     */
    long getSequenceNumber();

}
