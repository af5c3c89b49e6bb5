package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

/**
 * The default implementation of an AcquisitionOverEvent notification event.
 *
 */
public class DefaultAcquisitionOverEvent extends AbstractEvent implements AcquisitionOverEvent {

    /**
     * Creates a new acquisition over event.
     * 
     * @param pOrigin
     *            the origin of the event, not null.
     * @param pTimeEvent
     *            the time event, not null.
     */
    public DefaultAcquisitionOverEvent(final String pOrigin, final TimeEvent pTimeEvent) {
        // Container "null" and sequence 0, so this event's identity rests on its time stamp alone.
        this(DEFAULT_CONTAINER, 0, System.currentTimeMillis(), pOrigin, pTimeEvent);
    }

    /**
     * Creates a new acquisition over event.
     * 
     * @param pContainer
     *            the container of the event. This value must not be null. Use <code>DEFAULT_CONTAINER</code>.
     * @param pSequenceNumber
     *            the sequence number for the new event. This value is defined by the component which is creating the
     *            event.
     * @param pTimeStamp
     *            the time stamp of the event.
     * @param pOrigin
     *            the origin of the event, not null.
     * @param pTimeEvent
     *            the time event, not null.
     */
    public DefaultAcquisitionOverEvent(final String pContainer, final long pSequenceNumber, final long pTimeStamp,
            final String pOrigin, final TimeEvent pTimeEvent) {
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin);
        // The time event is checked only after the superclass has checked origin and container.
        Assert.notNull(pTimeEvent, "The time-event may not be null.");
        mTimeEvent = pTimeEvent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syvetia.icomp.core.event.Event#getType()
     */
    @Override
    public String getType() {
        // The type constant comes from the AcquisitionOverEvent interface.
        return AcquisitionOverEvent.EVENT_TYPE;
    }

    /**
     * Returns the time event given at construction, never null.
     */
    @Override
    public TimeEvent getTimeEvent() {
        return mTimeEvent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syvetia.icomp.core.event.AbstractEvent#toString(java.lang.StringBuilder)
     */
    @Override
    protected void toString(final StringBuilder pString) {
        super.toString(pString);
        // Appends the time event's own string form inside this one.
        pString.append(",time=").append(mTimeEvent);
    }

    private final TimeEvent mTimeEvent;
}
