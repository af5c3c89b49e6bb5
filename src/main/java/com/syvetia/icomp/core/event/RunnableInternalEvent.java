package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

/**
 * This is the {@link com.syvetia.icomp.core.event.ExecutableInternalEvent}
 * type that uses a {@link Runnable} instance to execute the
 * event. This type of event will be automatically processed
 * by the {@link com.syvetia.icomp.core.event.ActiveEventQueue}
 * that it is sent to.
 */
public class RunnableInternalEvent extends AbstractPointToPointEvent implements ExecutableInternalEvent {
    /**
     * The event type.
     */
    public static final String EVENT_TYPE = "RunnableInternalEvent";

    /**
     * The runnable object.
     */
    private Runnable mRunnable;

    /**
     * Constructs the event with an unknown origin and the "Internal" target.
     * 
     * @param pRunnable the runnable to execute
     */
    public RunnableInternalEvent(final Runnable pRunnable) {
        // When no sender is given, the origin defaults to "Unknown". Both short constructors
        // always target "Internal".
        super(UNKNOWN_ORIGIN, PRIVATE_TARGET);
        // Checked at construction so that execute never finds the runnable null.
        Assert.notNull(pRunnable, "The runnable object may not be null.");
        mRunnable = pRunnable;
    }

    /**
     * Constructs the event with the origin name.
     * 
     * @param pOrigin the name of the sender of the message
     * @param pRunnable the runnable to execute
     */
    public RunnableInternalEvent(final String pOrigin, final Runnable pRunnable) {
        super(pOrigin, PRIVATE_TARGET);
        Assert.notNull(pRunnable, "The runnable object may not be null.");
        mRunnable = pRunnable;
    }

    /**
     * Constructs the point-to-point event.
     * 
     * @param pContainer the message container's name
     * @param pSequenceNumber the sequence of the message
     * @param pTimeStamp the timestamp of this message
     * @param pOrigin the name of the sender of the message
     * @param pTarget the recipient of the message
     * @param pRunnable the runnable to execute
     */
    public RunnableInternalEvent(final String pContainer, final long pSequenceNumber, final long pTimeStamp,
            final String pOrigin, final String pTarget, final Runnable pRunnable) {
        // Only this constructor lets the caller set the container, sequence number, timestamp and
        // target.
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin, pTarget);
        Assert.notNull(pRunnable, "The runnable object may not be null.");
        mRunnable = pRunnable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType() {
        // The type is the same for every instance, whichever constructor was used.
        return EVENT_TYPE;
    }

    /**
     * Executes the runnable object passed in the constructor of the event.
     */
    @Override
    public void execute() {
        // Runs synchronously on whichever thread calls execute. Any RuntimeException propagates to
        // that caller.
        mRunnable.run();
    }

}
