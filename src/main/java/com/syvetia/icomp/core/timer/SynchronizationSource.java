package com.syvetia.icomp.core.timer;

import com.syvetia.icomp.core.event.EventBus;
import com.syvetia.icomp.core.event.EventFactory;
import com.syvetia.icomp.core.service.AbstractService;
import com.syvetia.icomp.core.util.Assert;

/**
 * The {@code SynchronizationSource} generates a simple sync event
 * at fixed time intervals.
 * This event serves as a time synchronization marker.
 * <p>
 * The timer used to generate these events is started whenever
 * the synchronization source enters the start phase, and it
 * is canceled during the stop phase.
 * </p>
 */
public class SynchronizationSource extends AbstractService implements Scheduled {

    @Override
    protected void doStart() throws Exception {
        Assert.notNull(mOrigin, "The origin must have been set.");
        // mPeriod starts at 0, so this also catches a period that was never set.
        Assert.isTrue(mPeriod > 0, "The period must have been set.");
        Assert.notNull(mEventBus, "The event bus must have been set.");
        Assert.notNull(mEventFactory, "The event factory must have been set.");
        Assert.notNull(mTimerFactory, "The timer factory must have been set.");
        
        // Factories derived from AbstractSynchronousTimerFactory must already be started, or
        // create fails.
        mTimer = mTimerFactory.create(this);
        // The first event comes one full period after start: with a period of 1000, events arrive
        // at about 1000 ms, 2000 ms, and so on.
        mTimer.schedule(mPeriod, mPeriod);
    }

    @Override
    protected void doStop() throws Exception {
        // mTimer is cleared so that a late expiry of the cancelled timer fails the identity check
        // in onTimer.
        mTimer.cancel();
        mTimer = null;
    }

    @Override
    public void onTimer(Timer pTimer) {
        // Only the current timer publishes. Callbacks from other or stale timers are ignored, and
        // so are all callbacks once stopped, because mTimer is null.
        if (pTimer == mTimer) {
            // The calling thread depends on the timer factory: the timer thread for synchronous
            // factories, the event queue for asynchronous ones.
            mEventBus.publish(mEventFactory.createTimeEvent(mOrigin));
        }
    }


    /**
     * Sets the origin of the timer,
     * all time events will be considered as originating
     * from this component.
     * <p>
     * The property is mandatory.
     * </p>
     *
     * @param pOrigin The origin of the time events,
     *                {@code never null}.
     */
    public void setOrigin(String pOrigin) {
        Assert.notNull(pOrigin, "The origin may not be null.");
        mOrigin = pOrigin;
    }


    /**
     * Sets the period in between time events.
     * <p>
     * The period must be positive,
     * the property is mandatory.
     * </p>
     *
     * @param pPeriod The period in milliseconds,
     *                greater than 0.
     */
    public void setPeriod(long pPeriod) {
        // Zero is rejected as well as negative values.
        Assert.isTrue(pPeriod > 0, "The period may not be negative.");
        mPeriod = pPeriod;
    }


    /**
     * Sets the event bus to use to deliver the time events.
     * <p>
     * The property is mandatory.
     * </p>
     *
     * @param pEventBus The event bus,
     *                  {@code never null}.
     */
    public void setEventBus(EventBus pEventBus) {
        Assert.notNull(pEventBus, "The event bus may not be null.");
        mEventBus = pEventBus;
    }


    /**
     * Sets the event factory to use to create the time events.
     * <p>
     * The property is mandatory.
     * </p>
     *
     * @param pEventFactory The event factory,
     *                      {@code never null}.
     */
    public void setEventFactory(EventFactory pEventFactory) {
        Assert.notNull(pEventFactory, "The event factory may not be null.");
        mEventFactory = pEventFactory;
    }


    /**
     * Sets the timer factory to use to create the generation timer.
     * <p>
     * The property is mandatory.
     * </p>
     *
     * @param pTimerFactory The timer factory,
     *                      {@code never null}.
     */
    public void setTimerFactory(TimerFactory pTimerFactory) {
        Assert.notNull(pTimerFactory, "The timer factory may not be null.");
        mTimerFactory = pTimerFactory;
    }


    /**
     * Synchronization period in milliseconds.
     */
    private long mPeriod;

    /**
     * The synchronization origin.
     */
    private String mOrigin;

    /**
     * The generation timer.
     */
    private Timer mTimer;

    /**
     * The event bus to deliver the generated events.
     */
    private EventBus mEventBus;

    /**
     * The event factory to create the generated events.
     */
    private EventFactory mEventFactory;

    /**
     * The timer factory to create the generation timer.
     */
    private TimerFactory mTimerFactory;
}
