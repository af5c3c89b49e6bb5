package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.property.PropertySetHolder;
import com.syvetia.icomp.core.util.Assert;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * An abstract implementation of an event carrying properties.
 */
public abstract class AbstractPropertiesBasedEvent extends AbstractEvent implements PropertySetHolder {

    /**
     * Creates a properties based event from the given parameters.
     * 
     * @param pOrigin
     *            the origin of the event.
     * @param pProperties
     *            the properties of the event, must not be null.
     */
    public AbstractPropertiesBasedEvent(final String pOrigin, final Set<Property<?>> pProperties) {
        super(pOrigin);
        Assert.notNull(pProperties, "The properties of the event may not be null.");
        // A sorted private copy: later changes to the caller's set do not affect the event.
        // Elements must be mutually comparable and not null, and elements that compare equal
        // collapse into one.
        Set<Property<?>> set = new TreeSet<Property<?>>(pProperties);
        // An unmodifiable view of the copy, returned as is by getProperties.
        mProperties = Collections.unmodifiableSet(set);
    }

    /**
     * Creates a properties based event with all mandatory fields set.
     * 
     * @param pContainer
     *            the container of the event. This value must not be null. Use <code>DEFAULT_CONTAINER</code>.
     * @param pSequenceNumber
     *            the sequence number for the new event. This value is defined by the component which is creating the event.
     * @param pTimeStamp
     *            the time stamp of the event.
     * @param pOrigin
     *            the origin of the event.
     * @param pProperties
     *            the properties of the event, must not be null.
     */
    protected AbstractPropertiesBasedEvent(final String pContainer, final long pSequenceNumber, final long pTimeStamp,
            final String pOrigin, final Set<Property<?>> pProperties) {
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin);
        Assert.notNull(pProperties, "The properties of the event may not be null.");
        // The same sorted private copy as in the other constructor.
        Set<Property<?>> set = new TreeSet<Property<?>>(pProperties);
        mProperties = Collections.unmodifiableSet(set);
    }

    /**
     * Returns the properties of this event, never <code>null</code>.
     * 
     * @return the unmodifiable property set of this event, never <code>null</code>.
     */
    @Override
    public final Set<Property<?>> getProperties() {
        return mProperties;
    }

    /**
     * Appends to the specified string builder a representation of the values in the property field. Subclasses can
     * override this method to append subclass specific information.
     * 
     * @param pString
     *            the string builder where to append the field value(s).
     */
    @Override
    protected void toString(final StringBuilder pString) {
        super.toString(pString);
        pString.append(",properties=").append(getProperties());
    }

    /**
     * The properties, set by construction.
     */
    private final Set<Property<?>> mProperties;
}
