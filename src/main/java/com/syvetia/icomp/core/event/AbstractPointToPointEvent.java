package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

/**
 * This implementation represents a point-to-point event. Subclasses only have to
 * implement the constructor and call the super constructor. As for any other <code>AbstractEvent</code>
 * <code>toString(StringBuilder)</code> may be overridden; it invokes the method in its
 * super class first and appends the event information afterwards.
 */
public abstract class AbstractPointToPointEvent extends AbstractEvent implements PointToPointEvent {

    /**
     * Creates a point-to-point event between two entities.
     * 
     * @param pOrigin
     *            the origin of the event.
     * @param pTarget
     *            the target of the event.
     */
    protected AbstractPointToPointEvent(final String pOrigin, final String pTarget) {
        // The origin is checked by the superclass before the target is checked here.
        super(pOrigin);
        Assert.notNull(pTarget, "The target of the event may not be null.");
        mTarget = pTarget;
    }

    /**
     * Creates a point-to-point event between two entities.
     * 
     * @param pContainer
     *            the container of the event. This value must not be null. Use <code>DEFAULT_CONTAINER</code>.
     * @param pSequenceNumber
     *            the sequence number for the new event. This value is defined by the component which is creating the
     *            event.
     * @param pTimeStamp
     *            the time stamp of the event.
     * @param pOrigin
     *            the origin of the event.
     * @param pTarget
     *            the target of the event.
     */
    protected AbstractPointToPointEvent(final String pContainer, final long pSequenceNumber, final long pTimeStamp,
            final String pOrigin, final String pTarget) {
        // Container and origin are checked by the superclass before the target is checked here.
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin);
        Assert.notNull(pTarget, "The target of the event may not be null.");
        mTarget = pTarget;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syvetia.icomp.core.event.PointToPointEvent#getTarget()
     */
    @Override
    public final String getTarget() {
        return mTarget;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syvetia.icomp.core.event.AbstractEvent#toString(java.lang.StringBuilder)
     */
    @Override
    protected void toString(final StringBuilder pString) {
        super.toString(pString);
        // The target follows the base fields, as in "...,origin=A,target=B".
        pString.append(",target=").append(getTarget());
    }

    /**
     * The target property name, set by construction.
     */
    private final String mTarget;
}
