package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.service.AbstractService;
import com.syvetia.icomp.core.util.Assert;

import java.util.LinkedList;
import java.util.Queue;

/**
 * An {@link com.syvetia.icomp.core.event.ActiveEventQueue} that does not handle
 * processing the queue of events actively. Events accepted via {@code receive(Event)}
 * are queued, and will be processed when {@code processEvent()} or
 * {@code processEvents(int)} is called with positive values. To prevent executing
 * events, the {@code skipEvent()} and {@code skipEvents(int)} methods can be used.
 */
public class ManualActiveEventQueue extends AbstractService implements ActiveEventQueue {
    /**
     * The event-queue.
     */
    private Queue<Event> mQueue = new LinkedList<Event>();

    /**
     * The event-receiver.
     */
    private EventReceiver mEventReceiver;

    /** {@inheritDoc} */
    @Override
    public void receive(final Event pEvent) {
        // Nulls are refused because getOne uses null to signal an empty queue.
        Assert.notNull(pEvent, "The event may not be null.");
        // Every access to the queue locks mQueue, so producers may call this from any thread.
        synchronized (mQueue) {
            mQueue.add(pEvent);
        }
    }

    /**
     * Sets the eventReceiver.
     * 
     * @param pEventReceiver the eventReceiver
     */
    public void setEventReceiver(final EventReceiver pEventReceiver) {
        Assert.notNull(pEventReceiver, "The event-receiver may not be null.");
        mEventReceiver = pEventReceiver;
    }

    /**
     * Checks that there is an {@link com.syvetia.icomp.core.event.EventReceiver} set.
     */
    @Override
    protected void doStart() throws Exception {
        Assert.notNull(mEventReceiver, "The event receiver must be defined.");
    }

    /** {@inheritDoc} */
    @Override
    protected void doStop() throws Exception {
        // Must exist or it won't compile.
    }

    /**
     * Returns whether the queue is empty.
     * 
     * @return true if no events are queued
     */
    public boolean isEmpty() {
        synchronized (mQueue) {
            return mQueue.isEmpty();
        }
    }

    /**
     * Gets one event.
     * 
     * @return the event
     */
    private Event getOne() {
        // Checking and removing under one lock means two processing threads never take the same
        // event. It also avoids remove() throwing NoSuchElementException on an empty LinkedList.
        synchronized (mQueue) {
            if (mQueue.isEmpty()) {
                return null;
            }
            return mQueue.remove();
        }
    }

    /**
     * Processes one event.
     * 
     * @return true if an event was processed
     */
    public boolean processEvent() {
        // A non-zero count here means exactly one event was processed.
        return processEvents(1) != 0;
    }

    /**
     * Processes up to the given number of events.
     * 
     * @param pCount the maximum number of events to process
     * @return the number of processed events
     */
    public int processEvents(final int pCount) {
        int processed = 0;
        // A zero or negative count processes nothing and returns 0.
        while (processed < pCount) {
            final Event e = getOne();
            if (e == null) {
                break;
            }
            // Handled outside the queue lock, so producers are not blocked while an event runs.
            // Events received meanwhile can be picked up later in the same call.
            doProcess(e);
            processed++;
        }
        return processed;
    }

    /**
     * Processes events until the queue is empty.
     * 
     * @return the number of processed events
     */
    public int processUntilEmpty() {
        // Integer.MAX_VALUE acts as "no limit". The loop ends when getOne finds the queue empty,
        // including events added during processing.
        return processEvents(Integer.MAX_VALUE);
    }

    /**
     * Skips one event.
     * 
     * @return true if an event was skipped
     */
    public boolean skipEvent() {
        return skipEvents(1) != 0;
    }

    /**
     * Skips up to the given number of events.
     * 
     * @param pCount the maximum number of events to skip
     * @return the number of skipped events
     */
    public int skipEvents(final int pCount) {
        int skipped = 0;
        while (skipped < pCount) {
            // Skipped events are removed and discarded, never executed or delivered.
            final Event e = getOne();
            if (e == null) {
                break;
            }
            skipped++;
        }
        return skipped;
    }

    /**
     * Skips events until the queue is empty.
     * 
     * @return the number of skipped events
     */
    public int skipUntilEmpty() {
        return skipEvents(Integer.MAX_VALUE);
    }

    /**
     * Processes the event.
     * 
     * @param pEvent the event
     */
    private void doProcess(final Event pEvent) {
        // Internal events run here and never reach the receiver. Their exceptions go to the
        // handler and the loop continues. Exceptions from the receiver propagate out of
        // processEvents and leave the remaining events queued.
        if (pEvent instanceof ExecutableInternalEvent) {
            try {
                ((ExecutableInternalEvent) pEvent).execute();
            } catch (final Exception ex) {
                getExceptionHandler().handle(this, "Exception while processing internal event in queue %s.", ex,
                        getName());
            }
        } else {
            mEventReceiver.receive(pEvent);
        }
    }
}
