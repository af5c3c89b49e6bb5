package com.syvetia.icomp.core.event;

/**
 * This interface represents a single request for data or other information
 * interaction.
 */
public interface RequestEvent extends PointToPointEvent {
    /**
     * EVENT_TYPE.
     */
    String EVENT_TYPE = "RequestEvent";

    /**
     * Returns the value of the type field. This holds a value that
     * further distinguishes one {@link com.syvetia.icomp.core.event.RequestEvent}
     * from another. This field should contain a value from the {@link com.syvetia.icomp.core.FieldType}
     * enumeration.
     * 
     * @return the type
     */
    String getType();

    /**
     * Returns the name of the operation that this event represents. The
     * operation should match the operation name of an operation in the
     * descriptor of the {@link #getTarget()}.
     * 
     * @return the operation
     */
    String getOperation();

    /**
     * Returns the parameters. The parameters should match the parameter
     * types of the operation of the component.
     * 
     * @return the parameters
     */
    Object[] getParameters();
}
