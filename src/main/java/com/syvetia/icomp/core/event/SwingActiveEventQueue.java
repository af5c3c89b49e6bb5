package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.service.AbstractService;
import com.syvetia.icomp.core.util.Assert;

import javax.swing.SwingUtilities;

/**
 * This queue is expected to receive events on any thread and
 * dispatch them on the Event Dispatch Thread (EDT). Internal
 * events will be executed with this class. This class is
 * intended to provide the same functionality as the {@link com.syvetia.icomp.core.event.ActiveEventQueueService}.
 */
public class SwingActiveEventQueue extends AbstractService implements ActiveEventQueue {
    /**
     * The event-receiver.
     */
    private EventReceiver mReceiver;

    /**
     * Sets the eventReceiver.
     * 
     * @param pReceiver the eventReceiver
     */
    public void setEventReceiver(final EventReceiver pReceiver) {
        Assert.notNull(pReceiver, "The receiver of the queue may not be null.");
        mReceiver = pReceiver;
    }

    /**
     * Returns the receiver.
     * 
     * @return the receiver
     */
    /* package */EventReceiver getEventReceiver() {
        return mReceiver;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void receive(final Event pEvent) {
        // Returns at once. The event is handled later on the EDT, in the order received. There is
        // no started check, so events are posted whatever the service state.
        SwingUtilities.invokeLater(new RunnableEvent(pEvent));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doStart() throws Exception {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doStop() throws Exception {
    }

    /**
     * Logs the stop before calling the superclass's {@code internalStop} method.
     */
    @Override
    protected void internalStop() {
        // Logged before the superclass stop so the message comes before any stop side effects.
        getLogger().info("Stopping SwingActiveEventQueue %s.", getName());
        super.internalStop();
    }

    /**
     * Passes the {@link Event} on to the event-receiver. If a {@link com.syvetia.icomp.core.event.ExecutableInternalEvent}
     * is being received, it is executed, and not passed to the event-receiver.
     */
    private class RunnableEvent implements Runnable {
        /**
         * Event to process.
         */
        private final Event mEvent;

        /**
         * Creates the runnable event.
         *
         * @param pEvent the event to process
         */
        RunnableEvent(final Event pEvent) {
            mEvent = pEvent;
        }

        /**
         * Processes the event.
         */
        @Override
        public void run() {
            try {
                getLogger().debug("SwingActiveEventQueue %s: receiving %s.", getName(), mEvent);

                // Internal events execute on the EDT and are never passed to the receiver.
                if (mEvent instanceof ExecutableInternalEvent) {
                    ((ExecutableInternalEvent) mEvent).execute();
                } else {
                    // The receiver is read when this runs on the EDT, not when the event was
                    // received.
                    getEventReceiver().receive(mEvent);
                }
            } catch (final Exception e) {
                // If the handler returns false, the queue stops itself. Events already posted to
                // the EDT still run, since run checks no state.
                if (!getExceptionHandler().handle(SwingActiveEventQueue.this,
                        "An event sent to the SwingActiveEventQueue %s threw an exception.", e, getName())) {
                    internalStop();
                }
            }
        }
    }
}
