package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.FinalDate;

import java.util.Date;

/**
 * An event related to the entity producing the event (its <em>origin</em>).
 * 
 * Each event is identified by a unique identifier consisting of the ID of the source container, the sequence number
 * and the creation timestamp.
 * 
 * This abstract implementation only contains the basic identification and the origin of the event. Subclasses
 * typically define the constructor and a <code>toString(StringBuilder)</code> method for logging purposes.
 */
public abstract class AbstractEvent implements Event {

    /**
     * Default value for the container.
     */
    public static final String DEFAULT_CONTAINER = "null";

    /**
     * Creates a new event with the given origin, sequence number 0 and the current time-stamp. This constructor uses
     * <code>DEFAULT_CONTAINER</code> as the container.
     * 
     * @param pOrigin
     *            the origin of the event, must not be null.
     */
    protected AbstractEvent(final String pOrigin) {
        // All events made by this constructor share the container and sequence number 0. Their
        // identity rests on the formatted time stamp alone, so two created within that format's
        // resolution are equal.
        this(DEFAULT_CONTAINER, 0L, System.currentTimeMillis(), pOrigin);
    }

    /**
     * Creates new event with the given ID, time-stamp and origin.
     * 
     * @param pContainer
     *            the container of the event. This value must not be null. Use <code>DEFAULT_CONTAINER</code>.
     * @param pSequenceNumber
     *            the sequence number for the new event. This value is defined by the component which is creating the event.
     * @param pTimeStamp
     *            the time stamp of the event.
     * @param pOrigin
     *            the origin of the event.
     */
    protected AbstractEvent(final String pContainer, final long pSequenceNumber, final long pTimeStamp, final String pOrigin) {
        Assert.notNull(pOrigin, "The origin of the event may not be null.");
        Assert.notNull(pContainer, "The container of the event may not be null.");

        mContainer = pContainer;
        mOrigin = pOrigin;
        mSequenceNumber = pSequenceNumber;
        // The time stamp is fixed at construction; getTimeStamp returns this same object.
        mTimeStamp = new FinalDate(pTimeStamp);
    }

    /**
     * Returns the origin property name of this event, set by the origin of the event.
     * 
     * @return the origin of the event, never <code>null</code>.
     */
    @Override
    public final String getOrigin() {
        return mOrigin;
    }

    /**
     * Returns the unique identification of the event in the form <container>"#"<sequence-number>"#"<timestamp> using
     * the <code>FinalDate.DATE</code> format.
     * 
     * @return the unique identification of the event, never <code>null</code>.
     */
    @Override
    public final String getUniqueId() {
        // Example: container "null" and sequence 0 give "null#0#" followed by the formatted time.
        return getContainer() + '#' + getSequenceNumber() + '#' + FinalDate.DATE.get().format(getTimeStamp());
    }

    /**
     * Returns the time stamp of this event.
     * 
     * @return a the time stamp of this event, never <code>null</code>.
     */
    @Override
    public final Date getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Returns the container ID of this event.
     * 
     * This method must not return <code>null</code> because it is used by <code>hashCode()</code> and
     * <code>equals</code>.
     * 
     * @return the container ID of this event, never <code>null</code>.
     */
    @Override
    public final String getContainer() {
        return mContainer;
    }

    /**
     * Returns the sequence number of this event.
     * 
     * @return the sequence number of this event.
     */
    @Override
    public final long getSequenceNumber() {
        return mSequenceNumber;
    }

    /*
     * (non-Javadoc)
     * Creates a hashCode of the unique ID of this event.
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Consistent with equals, because both use only the unique id.
        return getUniqueId().hashCode();
    }

    /*
     * (non-Javadoc)
     * Two events with the same id are equal.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object pObj) {
        // Same instance: skips building the id string.
        if (pObj == this) {
            return true;
        } else if (! (pObj instanceof Event)) {
            return false;
        }
        // Equality with any Event, including other implementations, compares ids only. Type,
        // origin and target are ignored.
        return getUniqueId().equals(((Event)pObj).getUniqueId());
    }

    /**
     * Appends to the given string builder the information of the general attributes of this event (ID, time-stamp,
     * origin). A subclass overrides this method and appends to the given builder the event specific attributes.
     * 
     * @param pString
     *            The string builder to append to the specific event attributes.
     */
    protected void toString(final StringBuilder pString) {
        // Same three parts as getUniqueId, followed by the origin.
        pString.append("id=").append(getContainer());
        pString.append("#").append(getSequenceNumber());
        pString.append("#").append(FinalDate.DATE.get().format(getTimeStamp()));
        pString.append(",origin=").append(getOrigin());
    }

    /**
     * Returns a string representation of this event for debugging reasons. No guarantees are given about the format
     * of the result.
     * 
     * @return a string representation of this event, never <code>null</code>.
     * @see #toString(StringBuilder)
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The result looks like "Type(id=null#0#<time>,origin=X)" plus any fields that subclasses
        // append.
        sb.append(getType()).append("(");
        toString(sb);
        return sb.append(")").toString();
    }

    /**
     * The origin property name, set by construction.
     */
    private final String mOrigin;

    /**
     * The time stamp, set by construction.
     */
    private final Date mTimeStamp;

    /**
     * The container id, set by construction.
     */
    private final String mContainer;

    /**
     * The sequence number, set by construction.
     */
    private final long mSequenceNumber;
}
