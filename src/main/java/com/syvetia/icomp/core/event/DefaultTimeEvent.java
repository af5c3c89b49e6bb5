/*
 * Event with no payload. The short constructor stamps it with the current clock time, the default
 * container and sequence number 0, and the full constructor passes all four values to the base
 * class.
 */
package com.syvetia.icomp.core.event;

public class DefaultTimeEvent extends AbstractEvent implements TimeEvent {

    public DefaultTimeEvent(String pOrigin) {
        this(DEFAULT_CONTAINER, 0L, System.currentTimeMillis(), pOrigin);
    }

    public DefaultTimeEvent(String pContainer, long pSequenceNumber, long pTimeStamp, String pOrigin) {
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin);
    }

    @Override
    public String getType() {
        return EVENT_TYPE;
    }

}
