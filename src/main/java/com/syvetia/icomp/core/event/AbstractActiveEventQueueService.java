package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.service.AbstractActiveQueueService;

/**
 * This class receives events which are processed exclusively in one thread.
 *
 *
 * @container.precondition key="$configuration" values="activeel"
 */
public abstract class AbstractActiveEventQueueService extends AbstractActiveQueueService<Event> implements ActiveEventQueue {

    /**
     * Default Constructor, calls the super constructor with the STOP_EVENT.
     */
    protected AbstractActiveEventQueueService() {
        // All subclasses share this one stop event instance.
        super(STOP_EVENT);
    }

    /**
     * Processes an event: executable internal events are executed, all others are passed to
     * <code>doProcess</code>.
     * 
     * @param pEvent
     *            The next event to be processed
     */
    @Override
    protected void process(final Event pEvent) {
        // Executable internal events, such as watchdog events, are run here and never reach
        // doProcess.
        if (pEvent instanceof ExecutableInternalEvent) {
            try {
                ((ExecutableInternalEvent) pEvent).execute();
            } catch (Exception e) {
                // Any exception from execute is rethrown through processingFailed with the cause
                // attached.
                throw processingFailed("ExecutableInternalEvent threw an exception.", e);
            }
        } else {
            doProcess(pEvent);
        }
    }

    /**
     * The child implementation to process an event.
     * 
     * @param pEvent
     *            The next event to be processed
     */
    protected abstract void doProcess(final Event pEvent);

    /**
     * Stopping the service with this Event.
     */
    protected static final Event STOP_EVENT = new AbstractEvent("AbstractActiveEventQueueService") {
        /*
         * (non-Javadoc)
         * 
         * @see com.syvetia.icomp.core.event.Event#getType()
         */
        @Override
        public String getType() {
            return "AbstractActiveEventQueueService.Stop";
        }
    };
}
