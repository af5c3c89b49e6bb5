package com.syvetia.icomp.core.event;

/**
 * This representation should be used to inform the recipient of the properties
 * that it contains. The recipient should ignore properties that it does not
 * contain. The update might only be informational, but it might also be to
 * okay to reflect the property set in the recipeint. This event is handled
 * differently than a {@link com.syvetia.icomp.core.event.SetPropertiesEvent}.
 */
public interface PublishPropertiesEvent extends PointToPointEvent {
    /**
     * EVENT_TYPE.
     */
    String EVENT_TYPE = "PublishPropertiesEvent";

    /**
     * Returns the value of the type field. This holds a value that
     * further distinguishes one {@link com.syvetia.icomp.core.event.PublishPropertiesEvent}
     * from another. This field should contain a value from the {@link com.syvetia.icomp.core.FieldType}
     * enumeration.
     * 
     * @return the type
     */
    String getType();

}
