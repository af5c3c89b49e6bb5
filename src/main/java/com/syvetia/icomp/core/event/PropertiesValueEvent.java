package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.property.PropertySetHolder;

/**
 * A PropertyValueEvent is a type of notification event that includes one or
 * more {@link com.syvetia.icomp.core.property.Property}s. The owner of those
 * {@link com.syvetia.icomp.core.property.Property}s should have their
 * {@link com.syvetia.icomp.core.property.PropertyMetaData}s updated to reflect
 * the {@link com.syvetia.icomp.core.property.Property} changes in this notification
 * event. If there are {@link com.syvetia.icomp.core.property.Property}s that
 * cannot be modified by the event receiver, then event receiver should ignore
 * these. The {@link com.syvetia.icomp.core.event.PropertiesValueEvent} is sent
 * only to function components that participate in the natural functions of
 * the facility.
 */
public interface PropertiesValueEvent extends NotificationEvent, PropertySetHolder {
    /**
     * EVENT_TYPE.
     */
    String EVENT_TYPE = "PropertiesValueEvent";

    /**
     * Returns the value of the type field. This holds a value that
     * further distinguishes one {@link com.syvetia.icomp.core.event.PropertiesValueEvent}
     * from another. This field should contain a value from the {@link com.syvetia.icomp.core.FieldType}
     * enumeration.
     * 
     * @return the type
     */
    String getType();

}
