package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.property.PropertySetHolder;

/**
 * A SetPropertiesEvent is a type of point-to-point event that includes
 * {@link com.syvetia.icomp.core.property.Property}s. The target should assign
 * the contained properties only if the event is valid, and only if those
 * properties exist. If these properties do not exist, they should be
 * ignored. If the event itself is invalid, then the recipient should
 * throw an exception by calling setSendEventException(Exception)
 * with the recipient's SenderHandle. To this, the throwing component
 * should properly response by throwing an Exception.
 */
public interface SetPropertiesEvent extends PointToPointEvent, PropertySetHolder {
    /**
     * EVENT_TYPE.
     */
    String EVENT_TYPE = "SetPropertiesEvent";

    /**
     * Returns the value of the type field. This holds a value that
     * further distinguishes one {@link com.syvetia.icomp.core.event.SetPropertiesEvent}
     * from another. This field should contain a value from the {@link com.syvetia.icomp.core.FieldType}
     * enumeration.
     * 
     * @return the type
     */
    String getType();

}
