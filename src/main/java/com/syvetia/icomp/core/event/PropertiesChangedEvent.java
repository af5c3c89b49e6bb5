package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.property.PropertySetHolder;

/**
 * The PropertiesChangedEvent can be used to syncrhonize the property values
 * of a group of properties. This event notifies an application to update
 * property values according to this event. If an event contains properties
 * that do not exist on the recipient, those properties should be ignored
 * and the event should not be damaged.
 */
public interface PropertiesChangedEvent extends NotificationEvent, PropertySetHolder {
    /**
     * EVENT_TYPE.
     */
    String EVENT_TYPE = "PropertiesChangedEvent";

    /**
     * Returns the value of the type field. This holds a value that
     * further distinguishes one {@link com.syvetia.icomp.core.event.PropertiesChangedEvent}
     * from another. This field should contain a value from the {@link com.syvetia.icomp.core.FieldType}
     * enumeration.
     * 
     * @return the type
     */
    String getType();
}
