package com.syvetia.icomp.core.event;

public interface ExecutableInternalEvent extends PointToPointEvent {
    /**
     * Target value defined for executable internal events.
     */
    public static final String PRIVATE_TARGET = "Internal";

    /**
     * Executes the work carried by this event.
     *
     * @throws Exception if the execution fails
     */
    void execute() throws Exception;
}
