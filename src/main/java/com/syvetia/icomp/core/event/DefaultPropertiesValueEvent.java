/*
 * Properties-based event of the value kind. Both constructors hand the origin and property set to
 * the properties-based base class, and the full form also passes container, sequence number and
 * time stamp. getType is final and returns EVENT_TYPE.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.property.Property;

import java.util.Set;

public class DefaultPropertiesValueEvent extends AbstractPropertiesBasedEvent implements PropertiesValueEvent {
    public DefaultPropertiesValueEvent(String pOrigin, Set<Property<?>> pProperties) {
        super(pOrigin, pProperties);
    }

    public DefaultPropertiesValueEvent(String pContainer, long pSequenceNumber, long pTimeStamp, String pOrigin,
                                       Set<Property<?>> pProperties) {
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin, pProperties);
    }

    @Override
    public final String getType() {
        return EVENT_TYPE;
    }
}
