package com.syvetia.icomp.core.container;

import com.syvetia.icomp.core.event.AbstractPointToPointEvent;
import com.syvetia.icomp.core.event.ActiveEventQueue;
import com.syvetia.icomp.core.event.ExecutableInternalEvent;
import com.syvetia.icomp.core.service.AbstractActiveService;
import com.syvetia.icomp.core.service.Service;
import com.syvetia.icomp.core.timer.TimeGuard;
import com.syvetia.icomp.core.timer.TimeGuards;
import com.syvetia.icomp.core.util.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the watched queues a WatchdogEvent each period and expects a response <code>watchdogProcessed</code>.
 * If a queue did not process the previous watchdog event until the next period, the watchdog service
 * reports this to the exception handler and stops itself.
 *
 *
 * @container.service
 *
 */
public class WatchdogService extends AbstractActiveService {

    /**
     * The default watchdog period.
     */
    public static final int DEFAULT_WATCHDOG_PERIOD = 1000;

    /**
     * The services to be watched by the watchdog. Only those implementing <code>ActiveEventQueue</code> are watched.
     * @container.service-collection
     * @container.type com.syvetia.icomp.core.service.Service
     */
    public void setServices(final List<Service> pServices) {
        Assert.notNull(pServices, "The services may not be null.");
        // Both collections are rebuilt on every call, so the watched set is exactly the given list
        // and earlier queues are forgotten.
        mEventQueues = new ArrayList<ActiveEventQueue>();
        mWatchdogMap = new HashMap<ActiveEventQueue, Boolean>();
        for (Service s : pServices) {
            Assert.notNull(s, "No service may be null.");
            if (s instanceof ActiveEventQueue) {
                mEventQueues.add((ActiveEventQueue)s);
                // Every queue starts as answered, so the first period sends it an event instead of
                // reporting a miss.
                mWatchdogMap.put((ActiveEventQueue)s, Boolean.TRUE);
            }
        }
    }

    /**
     * The period of checking the services for activity.
     * @container.property default="1000"
     */
    public void setWatchdogPeriod(final int pPeriod) {
        // Zero is rejected as well, despite the message.
        Assert.isTrue(pPeriod > 0, "The period may not be negative.");
        mWatchdogPeriod = pPeriod;
    }

    /**
     * The time guard for the active watchdog.
     * @container.resource
     * @context type="orte"
     */
    public void setTimeGuard(final TimeGuard pTimeGuard) {
        Assert.notNull(pTimeGuard, "The time guard may not be null.");
        mTimeGuard = pTimeGuard;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.service.AbstractActiveService#beforeStart()
     */
    @Override
    protected void beforeStart() throws Exception {
        // setServices must have been called before the service starts.
        Assert.notNull(mEventQueues, "The event queues are not given.");
        // Re-arms the flag that doStop clears, so a restarted service checks again.
        mRunWatchdog = true;
        super.beforeStart();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.service.AbstractActiveService#doStop()
     */
    @Override
    protected void doStop() throws Exception {
        // Only clears the flag; the thread sees it after its current sleep and ends without
        // calling internalStop.
        mRunWatchdog = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        getLogger().info("Starting watchdog service %s.", getName());
        boolean watchdogValid = true;
        try {
            while (true) {
                // Sleeps before each round. The first wake sends events, and each later wake
                // checks the replies to the previous round.
                mTimeGuard.sleep(mWatchdogPeriod);
                if (mRunWatchdog) {
                    // Shares the monitor with watchdogProcessed, so a reply cannot interleave with
                    // reading and resetting its queue's flag.
                    synchronized(this) {
                        for (Map.Entry<ActiveEventQueue,Boolean> e : mWatchdogMap.entrySet()) {
                            // FALSE means the event sent one period earlier has not run yet. With
                            // 1000 ms, an event sent at t=1000 must be processed before the check
                            // at t=2000.
                            if (! Boolean.TRUE.equals(e.getValue())) {
                                getExceptionHandler().handle(this, "ActiveEventQueue %s did not process watchdog of WatchdogService %s. Stopping.", null,
                                        e.getKey().getName(), getName());
                                watchdogValid = false;
                                // Remaining queues are not checked in this round; the service
                                // stops anyway.
                                break;
                            } else {
                                // Cleared before sending; the reply can only set it back after
                                // this loop releases the monitor.
                                e.setValue(Boolean.FALSE);
                                try {
                                    e.getKey().receive(new WatchdogEvent(e.getKey()));
                                } catch (Exception ex) {
                                    getExceptionHandler().handle(this, "WatchdogService %s can't send a watchdog event.", ex, getName());
                                    watchdogValid = false;
                                    break;
                                }
                            }
                        }
                    }
                    // A good round waits for the next period; everything else leaves the loop.
                    if (watchdogValid) {
                        continue;
                    }
                }
                // internalStop runs only on a failed check; a cleared run flag ends the loop
                // quietly.
                if (! watchdogValid) {
                    internalStop();
                }
                break;
            }
        } catch (Exception e) {
            // An exception from sleeping or reporting ends the thread without calling
            // internalStop.
            getExceptionHandler().handle(this, "Service %s watchdog processing threw an exception.", e, getName());
        }
        getLogger().info("Stopping watchdog service %s.", getName());
    }

    /**
     * Marks the given queue as having processed its watchdog event.
     * @param pQueue the event queue which has finished processing the watchdog event.
     */
    synchronized void watchdogProcessed(final ActiveEventQueue pQueue) {
        Assert.notNull(pQueue, "The queue may not be null.");
        // A queue not in the map set by the latest setServices call fails here.
        Assert.isTrue(mWatchdogMap.containsKey(pQueue), "The queue is not watched by this watchdog.");
        mWatchdogMap.put(pQueue, Boolean.TRUE);
    }

    /**
     * Indicator for the watchdog thread.
     */
    private volatile boolean mRunWatchdog = true;

    /**
     * The event queues to watch.
     */
    private List<ActiveEventQueue> mEventQueues;

    /**
     * The period of watchdog execution.
     */
    private int mWatchdogPeriod = DEFAULT_WATCHDOG_PERIOD;

    /**
     * The map of watched queues to whether they processed their last watchdog event.
     */
    private Map<ActiveEventQueue,Boolean> mWatchdogMap;

    /**
     * The time guard to be used for sleeping.
     */
    private TimeGuard mTimeGuard = TimeGuards.DEFAULT;

    /**
     * An internal event executed by the queue to mark it as processed in the watchdog map.
     */
    private class WatchdogEvent extends AbstractPointToPointEvent implements ExecutableInternalEvent {

        /**
         * The target of the watchdog execution.
         */
        private final ActiveEventQueue mTarget;

        /**
         * @param pTarget the targeted queue for checking watchdog processing.
         */
        WatchdogEvent(final ActiveEventQueue pTarget) {
            // Origin is "Watchdog-" plus this service's name, and the target is always "Internal".
            super("Watchdog-" + WatchdogService.this.getName(), "Internal");
            mTarget = pTarget;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.syvetia.icomp.core.event.Event#getType()
         */
        @Override
        public String getType() {
            return "WatchdogEvent";
        }

        /*
         * (non-Javadoc)
         *
         * @see com.syvetia.icomp.core.event.ExecutableInternalEvent#execute()
         */
        @Override
        public void execute() {
            // Runs on the queue's own thread when it processes the event, which is what proves the
            // queue is alive.
            WatchdogService.this.watchdogProcessed(mTarget);
        }

        /*
         * (non-Javadoc)
         *
         * @see com.syvetia.icomp.core.event.AbstractPointToPointEvent#toString(java.lang.StringBuilder)
         */
        @Override
        protected void toString(final StringBuilder pString) {
            super.toString(pString);
            pString.append(",watchdog-target=").append(mTarget);
        }
    }
}
