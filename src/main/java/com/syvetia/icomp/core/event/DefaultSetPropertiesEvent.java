/*
 * Point-to-point properties event that carries a set of properties for a target. Both constructors
 * run the set through checkProperties before the base class stores it.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.util.Assert;

import java.util.Set;

public class DefaultSetPropertiesEvent extends AbstractPointToPointPropertiesBasedEvent implements SetPropertiesEvent {
    public DefaultSetPropertiesEvent(String pOrigin, String pTarget, Set<Property<?>> pProperties) {
        super(pOrigin, pTarget, checkProperties(pProperties));
    }

    public DefaultSetPropertiesEvent(String pContainer, long pSequenceNumber, long pTimeStamp, String pOrigin,
                                     String pTarget, Set<Property<?>> pProperties) {
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin, pTarget, checkProperties(pProperties));
    }

    /**
     * Fails on the first property whose definition is not writable and names its id. The same set
     * is returned, not a copy. An empty set passes, and a null set throws a NullPointerException
     * when the loop iterates it.
     */
    static Set<Property<?>> checkProperties(Set<Property<?>> pProperties) {
        for (Property<?> property : pProperties) {
            Assert.isTrue(property.getPropertyDefinition().isWritable(), "Property %s is not writable.",
                    property.getId());
        }
        return pProperties;
    }

    @Override
    public String getType() {
        return EVENT_TYPE;
    }

}
