package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.property.PropertySetHolder;
import com.syvetia.icomp.core.util.Assert;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * This implementation contains a point-to-point event with a the property values.
 */
public abstract class AbstractPointToPointPropertiesBasedEvent extends AbstractPointToPointEvent implements PropertySetHolder {

    /**
     * Creates a properties based point-to-point event.
     * 
     * @param pOrigin
     *            the origin of the event.
     * @param pTarget
     *            the event target, must not be null.
     * @param pProperties
     *            the properties of the event, must not be null.
     */
    protected AbstractPointToPointPropertiesBasedEvent(final String pOrigin, final String pTarget,
            final Set<Property<?>> pProperties) {
        super(pOrigin, pTarget);
        Assert.notNull(pProperties, "The properties of the event may not be null.");
        // A sorted private copy: later changes to the caller's set do not affect the event.
        // Elements must be mutually comparable and not null, and elements that compare equal
        // collapse into one.
        Set<Property<?>> set = new TreeSet<Property<?>>(pProperties);
        // An unmodifiable view of the private copy, so getProperties can return it directly.
        mProperties = Collections.unmodifiableSet(set);
    }

    /**
     * Creates a properties based point-to-point event with all mandatory fields set.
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
     *            the event target, must not be null.
     * @param pProperties
     *            the properties of the event, must not be null.
     */
    protected AbstractPointToPointPropertiesBasedEvent(final String pContainer, final long pSequenceNumber, final long pTimeStamp,
            final String pOrigin, final String pTarget, final Set<Property<?>> pProperties) {
        // Container, origin and target are checked by the superclasses before the properties are
        // checked here.
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin, pTarget);
        Assert.notNull(pProperties, "The properties of the event may not be null.");
        // The same sorted private copy as in the other constructor.
        Set<Property<?>> set = new TreeSet<Property<?>>(pProperties);
        mProperties = Collections.unmodifiableSet(set);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syvetia.icomp.core.property.PropertySetHolder#getProperties()
     */
    @Override
    public final Set<Property<?>> getProperties() {
        return mProperties;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syvetia.icomp.core.event.AbstractPointToPointEvent#toString(java.lang.StringBuilder)
     */
    @Override
    protected void toString(final StringBuilder pString) {
        super.toString(pString);
        // Properties print in the sorted order of the copy.
        pString.append(",properties=").append(getProperties());
    }

    /**
     * The properties, set by construction.
     */
    private final Set<Property<?>> mProperties;
}
