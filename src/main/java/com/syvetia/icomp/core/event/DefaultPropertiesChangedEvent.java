/*
 * Properties-based event for a set of changed properties. Both constructors pass everything to the
 * properties-based base class. getType is final, which pins the type to the EVENT_TYPE constant.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.property.Property;

import java.util.Set;

public class DefaultPropertiesChangedEvent extends AbstractPropertiesBasedEvent implements PropertiesChangedEvent {
    public DefaultPropertiesChangedEvent(String pOrigin, Set<Property<?>> pProperties) {
        super(pOrigin, pProperties);
    }

    public DefaultPropertiesChangedEvent(String pContainer, long pSequenceNumber, long pTimeStamp, String pOrigin,
                                         Set<Property<?>> pProperties) {
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin, pProperties);
    }

    @Override
    public final String getType() {
        return EVENT_TYPE;
    }
}
