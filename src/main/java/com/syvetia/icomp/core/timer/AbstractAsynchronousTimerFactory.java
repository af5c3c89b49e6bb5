package com.syvetia.icomp.core.timer;

import com.syvetia.icomp.core.event.AbstractPointToPointEvent;
import com.syvetia.icomp.core.event.ActiveEventQueue;
import com.syvetia.icomp.core.event.ExecutableInternalEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Abstract factory for asynchronous timers.</p>
 *
 * <p>
 * This allows for the creation of {@code Timer} instances which will expire asynchronously
 * by posting a {@code TimerEvent} on an {@code ActiveEventQueue} when timers expire.
 * </p>
 * <br/>
 * <p>All timers that were created by this factory share a single timer thread managed by the factory.</p>
 */
public abstract class AbstractAsynchronousTimerFactory extends AbstractSynchronousTimerFactory {

    /**
     * Gets the active event queue used by the factory.
     *
     * @return The active event queue used by the factory.
     */
    public ActiveEventQueue getActiveEventQueue() {
        return mActiveEventQueue;
    }

    /**
     * Sets the active event queue used by the factory.
     * <p>This property is mandatory.</p>
     *
     * @param pActiveEventQueue The active event queue used by the factory.
     */
    public void setActiveEventQueue(ActiveEventQueue pActiveEventQueue) {
        // No null check is made here; run() posts to this queue at every expiry.
        mActiveEventQueue = pActiveEventQueue;
    }

    private ActiveEventQueue mActiveEventQueue;



    @Override
    protected TimerImpl createTimer() {
        // Each timer created by this factory posts events instead of calling onTimer on the timer
        // thread.
        return new AsynchronousTimer();
    }



    /**
    * Implementation of the {@code Timer} interface
    * delegating to the internal timer.
    * <p>
    * This class executes the scheduled object in an asynchronous way,
    * ie by posting a timer event in an {@code ActiveEventQueue}.
    * </p>
    */
    protected class AsynchronousTimer extends TimerImpl {

    	/**
    	 * Creates a new asynchronous timer.
    	 */
        protected AsynchronousTimer() {
            super();
        }

        @Override
        public final void cancel() {
            // super.cancel() stops further expiries first. Then the events already posted but not
            // yet executed are marked, so they skip onTimer.
            super.cancel();

            synchronized (this) {
                for (TimerEvent event : mPendingEvents) {
                    getLogger().debug("Canceling TimerEvent.");
                    event.cancel();
                }
            }
        }

        @Override
        public void run() {
        	// This runs on the internal timer thread; onTimer later runs wherever the active event
        	// queue executes events.
        	getLogger().debug("Posting new TimerEvent.");

        	TimerEvent event = new TimerEvent();
        	synchronized (this) {
        		// The event is recorded as pending before it is posted, so a cancel that races
        		// with delivery still finds it.
        		addPendingEvent(event);
        	}
            getActiveEventQueue().receive(event);
        }

        /**
         * Registers a pending event.
         *
         * @param pEvent The event to register as pending.
         */
        synchronized void addPendingEvent(TimerEvent pEvent) {
        	// A periodic timer adds one event per expiry. Each stays in the list until the queue
        	// executes it.
        	mPendingEvents.add(pEvent);
        }

        /**
         * Unregisters a pending event.
         *
         * @param pEvent The event to unregister as pending.
         */
        synchronized void removePendingEvent(TimerEvent pEvent) {
        	mPendingEvents.remove(pEvent);
        }

        /**
         * List with all asynchronous timer events pending for this timer.
         */
        private List<TimerEvent> mPendingEvents = new ArrayList<TimerEvent>();

        /**
         * Internal event dispatched to the active event queue when a java timer causes a timer to be activated.
         */
        private class TimerEvent extends AbstractPointToPointEvent implements ExecutableInternalEvent {

            /**
             * Creates a new timer event.
             */
            protected TimerEvent() {
                // The sender and type strings are fixed names and do not depend on the concrete
                // factory class.
                super("AsynchronousJavaTimerFactory", PRIVATE_TARGET);
            }

            @Override
            public final String getType() {
                return "AsynchronousJavaTimerFactory.TimerEvent";
            }

            @SuppressWarnings({"SynchronizationOnLocalVariableOrMethodParameter"})
            @Override
            public final void execute() throws Exception {
                // The event leaves the pending list whether it fires or was cancelled.
                synchronized (AsynchronousTimer.this) {
                    removePendingEvent(this);
                }
                // Cancel sets this flag from another thread; when it is set, onTimer is not called
                // for this event.
                if (!mCancelled) {
                	AsynchronousTimer.this.getScheduledObject().onTimer(AsynchronousTimer.this);
                }
                else {
                	AbstractAsynchronousTimerFactory.this.getLogger().debug("TimerEvent is canceled.");
                }
            }

            /**
             * Cancels this timer event.
             */
            void cancel() {
                mCancelled = true;
            }

            @Override
            protected void toString(StringBuilder pString) {
                super.toString(pString);
                pString.append(",timer=").append(AsynchronousTimer.this.getName());
                pString.append(",scheduled=").append(AsynchronousTimer.this.getScheduledObject());
            }

            /**
             * Indicates wether this timer event has been cancelled.
             */
            private boolean mCancelled = false;            

        }
    }


}
