package com.syvetia.icomp.core.container;

import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.EventBus;
import com.syvetia.icomp.core.event.EventFactory;
import com.syvetia.icomp.core.event.EventReceiver;
import com.syvetia.icomp.core.event.PublishPropertiesEvent;
import com.syvetia.icomp.core.event.RequestEvent;
import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.property.PropertyDefinition;
import com.syvetia.icomp.core.service.AbstractService;
import com.syvetia.icomp.core.service.AllOrNothingServiceController;
import com.syvetia.icomp.core.service.Service;
import com.syvetia.icomp.core.service.ServiceListener;
import com.syvetia.icomp.core.timer.Scheduled;
import com.syvetia.icomp.core.timer.TimeGuard;
import com.syvetia.icomp.core.timer.TimeGuards;
import com.syvetia.icomp.core.timer.Timer;
import com.syvetia.icomp.core.timer.TimerFactory;
import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.FinalDate;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class defines an ICOMP container. The container is composed of services that will be started/
 * stopped in order. In the event of any of the services not being able to start, the whole container
 * will be stopped.
 */
public class ContainerImpl extends AbstractService 
                           implements Container, 
                                      EventReceiver, 
                                      ServiceListener {
    
    // Fields
    // --------------------------------------------------------------------------------------------
    
    /**
     * The property support for notifications.
     */
    private final PropertyChangeSupport mSupport;
    
    /**
     * The time guard that is used for time and sleep operations.
     */
    private TimeGuard mTimeGuard = TimeGuards.DEFAULT;
    
    /**
     * Whether to generate a unique name when running.
     */
    private boolean mAnonymous;
    
    /**
     * The container identifier. This is updated every time the container is started. Once updated it
     * remains constant.
     */
    private String mContainerId;

    /**
     * The list of services that will be started.
     */
    private List<Service> mServices;

    /**
     * The controller used to control the services on the container.
     */
    private AllOrNothingServiceController mController;
    
    /**
     * The notify service used to publish notification regarding the container.
     */
    private ContainerNotifyService mNotifyService;
    
    /**
     * The current state of the container.
     */
    private State mState;
    
    /**
     * The current alive time.
     */
    private Date mAliveTime;
    
    /**
     * The watchdog service used to control the get and set presence requests.
     */
    private WatchdogService mWatchdogService;

    /**
     * The parent event-bus.
     */
    private EventBus mEventBus;

    /**
     * The factory used to create events.
     */
    private EventFactory mEventFactory;
    
    /**
     * The definition of the property state.
     */
    private PropertyDefinition mDefState;

    /**
     * The definition of the property alive-time.
     */
    private PropertyDefinition mDefAliveTime;

    /**
     * The shutdown thread used to stop the services.
     */
    private final Thread mShutdownThread;

    // Constructor
    // --------------------------------------------------------------------------------------------

    /**
     * The default constructor.
     */
    public ContainerImpl() {
        mSupport = new PropertyChangeSupport(this);
        mState = State.IDLE;
        mContainerId = "";
        // Starts at construction time, read from the default time guard; a guard set later does
        // not change this first value.
        mAliveTime = new FinalDate(mTimeGuard.currentTime());
        // Initialize the states
        final AllOrNothingServiceController ctrl = new AllOrNothingServiceController();
        mController = ctrl;
        mNotifyService = new ContainerNotifyService();
        mNotifyService.setName("ContainerNotifyService");
        // The hook only needs the controller, captured in a final local, so it can be built before
        // any services exist. It is registered only between start and stop.
        mShutdownThread = new Thread("ContainerStopThread") {
            @Override
            public void run() {
                ctrl.stop();
            }
        };
    }
    
    // Public Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Assign a list of services that will be started and stopped by this container.
     * @param pServices 
     *        The list of services that will be started.
     */
    public void setServices(List<Service> pServices) {
        // Only null is rejected. The list is kept by reference and copied at every start, so
        // changes made to it take effect on the next start.
        Assert.notNull(pServices, "The services may not be null.");
        mServices = pServices;
    }
    
    /**
     * Assign a parent event-bus used to publish and receive events.
     * @param pEventBus 
     *        The parent event-bus.
     */
    public void setEventBus(EventBus pEventBus) {
        mEventBus = pEventBus;
    }
    
    /**
     * Assign the factory used to create events attached to this container.
     * @param pEventFactory 
     *        The factory used to create new events.
     */
    public void setEventFactory(EventFactory pEventFactory) {
        mEventFactory = pEventFactory;
    }
    
    /**
     * Set the timer factory used to create new timers.
     * @param pTimerFactory 
     *        The timer factory used to create timer services.
     */
    public void setTimerFactory(TimerFactory pTimerFactory) {
        // Without a factory, no alive timer runs and only a warning is logged at start.
        mNotifyService.setTimerFactory(pTimerFactory);
    }

    /**
     * Set the property definition for the container state property.
     * @param pDefinition 
     *        The definition for the container state property.
     */
    public void setDefState(PropertyDefinition pDefinition) {
        // The state is published as the enum name, hence a single, non-indexed STRING definition.
        Assert.isTrue(pDefinition != null 
                    && pDefinition.getType() == PropertyDefinition.Type.STRING
                    && !pDefinition.isIndexed(),
                    "The property definition is not valid.");
        mDefState = pDefinition;
    }

    /**
     * Set the property definition for the container alive-time.
     * @param pDefinition 
     *        The definition for the container alive time.
     */
    public void setDefAliveTime(PropertyDefinition pDefinition) {
        // The alive time is published as one date value, hence a single, non-indexed DATE
        // definition.
        Assert.isTrue(pDefinition != null 
                    && pDefinition.getType() == PropertyDefinition.Type.DATE
                    && !pDefinition.isIndexed(),
                    "The property definition is not valid.");
        mDefAliveTime = pDefinition;
    }

    /**
     * Set the grace period.
     * @param pGracePeriod 
     *        The grace period in seconds to wait to inform about the container being stopped.
     */
    public void setGracePeriod(int pGracePeriod) {
        // In seconds; the notify service rejects negative values and treats 0 as no wait.
        mNotifyService.setGracePeriod(pGracePeriod);
    }

    /**
     * Set the timeout for the update of the property alive-time
     * @param pAliveTimeTimeOut 
     *        The timeout for the update of the property alive-time
     */
    public void setAliveTimeTimeOut(long pAliveTimeTimeOut) {
        // Used for both arguments of the alive timer's schedule call; the default is 500.
        mNotifyService.setAliveTimeTimeOut(pAliveTimeTimeOut);
    }

    /**
     * Assign the watchdog services.
     * @param pService 
     *        The watch dog service.
     */
    public void setWatchdogService(WatchdogService pService) {
        mWatchdogService = pService;
    }

    /**
     * Get a value indicating whether this container generates a unique name.
     * @return Whether to generate a container ID.
     */
    public boolean isAnonymous() {
        return mAnonymous;
    }

    /**
     * Set to true to allow this container to create a random name.
     * @param pAnonymous Whether to generate a container ID.
     */
    public void setAnonymous(boolean pAnonymous) {
        mAnonymous = pAnonymous;
    }

    /**
     * Get the identifier of this container.
     * @return The name for this container.
     */
    @Override
    public String getInstanceName() {
        // Empty until the first start generates the name.
        return mContainerId;
    }

    /**
     * Generate a new container name following the rules for the identifier of a container.
     */
    void generateInstanceName() {
        // The name must be set before the container counts as started, since it stays fixed while
        // running.
        Assert.state(!isStarted(),
                    "The container may not have been started.");
        String name;
        // For example, "Ct" becomes "Ct#5f3a9c01@1b6d3586". The cast keeps only the low 32 bits of
        // the millisecond clock.
        if (!mAnonymous) {
            name = getName();
        } else {
            // Append the current time and the identity hash in hexadecimal to the name
            name = getName() + '#' 
                             + Integer.toHexString((int) System.currentTimeMillis()) 
                             + '@' 
                             + Integer.toHexString(System.identityHashCode(this));
        }

        // The assignment inside the call passes the old id first and the new one second. No change
        // is fired when the name is unchanged, as on a restart of a non-anonymous container.
        mSupport.firePropertyChange(INSTANCE_NAME_PROPERTY, mContainerId, mContainerId = name);
    }

    /**
     * Get the state of the container.
     * @return The container state.
     */
    @Override
    public State getState() {
        return mState;
    }

    /**
     * Change the container state.
     * @param pState 
     *        The new container state.
     */
    void setState(State pState) {
        getLogger().info("Container %s changing container state from %s to %s.", getName(), mState, pState);
        
        // Same old/new trick. Listeners get no change for an equal state, but the bus event below
        // is published on every call.
        mSupport.firePropertyChange(STATE_PROPERTY, mState, mState = pState);
        
        // Publish an event
        Set<Property<?>> properties = new HashSet<Property<?>>();
        // Needs mDefState, mEventBus and mEventFactory; doStart asserts all three before its first
        // setState.
        properties.add(mDefState.createProperty(pState.name()));
        // The container id is the event origin, which ContainerProxy matches against its
        // configured name.
        mEventBus.publish(mEventFactory.createPropertiesChangedEvent(mContainerId, properties));
    }
    
    /**
     * Get the alive time of the container.
     * @return The alive time.
     */
    @Override
    public Date getAliveTime() {
        return mAliveTime;
    }

    /**
     * Change the alive time of the container.
     * @param pAliveTime 
     *        The new alive time.
     */
    void setAliveTime(Date pAliveTime) {
        // A new FinalDate is stored, so later changes to the caller's Date do not alter the
        // published alive time.
        mSupport.firePropertyChange(ALIVE_TIME_PROPERTY, 
                                    mAliveTime, 
                                    mAliveTime = new FinalDate(pAliveTime.getTime()));
        // Publish the event with the new alive time
        Set<Property<?>> properties = new HashSet<Property<?>>();
        // Needs mDefAliveTime whenever a timer factory is set, because every timer tick publishes
        // through here.
        properties.add(mDefAliveTime.createProperty(mAliveTime));
        mEventBus.publish(mEventFactory.createPropertiesChangedEvent(mContainerId, properties));
    }
    
    /**
     * Wait for the services in the container to stop. 
     * This method does not terminate until all the services in the container have been stopped.
     */
    public void join() {
        // Blocks until the controller's services have stopped.
        mController.join();
    }
    
    /**
     * Wait for the services in the container to stop for the given amount of time.
     * This method does not terminate until all the services in the container have been stopped or 
     * the given amount of time has elapsed.
     * @param pTimeOut 
     *        The time to wait in milliseconds.
     */
    public void join(long pTimeOut) {
        mController.join(pTimeOut);
    }

    /**
     * Method called to start the service.
     */
    @Override
    protected void doStart() {
        // setState, the controller and the event publishing below all depend on these.
        Assert.notNull(mEventBus, "The event-bus must be configured.");
        Assert.notNull(mEventFactory, "The event-factory must be configured.");
        Assert.notNull(mDefState, "The definition of 'State' property must be configured.");
        Assert.notNull(mServices, "The services must be configured.");

        // The name is generated first, so the STARTING event already carries the final container
        // id.
        generateInstanceName();
        setState(State.STARTING);

        // Copied so the watchdog and notify services are never added to the caller's list. With
        // in-order startup, the notify service starts last, and its doStart publishes STARTED only
        // after every other service is up.
        final List<Service> services = new ArrayList<Service>(mServices);
        if (mWatchdogService != null) {
            services.add(mWatchdogService);
        }
        services.add(mNotifyService);
        mController.setServices(services);

        // Create a shutdown hook so that the container services are stopped when the JVM shuts down
        Runtime.getRuntime().addShutdownHook(mShutdownThread);
        // Registered before start, so a controller stop during or after startup reaches
        // serviceStopped.
        mController.addServiceListener(this);
        mController.start();
        // The controller is not started when any service failed. The hook and listener are removed
        // before STOPPED is published and the failure is thrown.
        if (!mController.isStarted()) {
            // Since the container is STOPPED at this point, remove the shutdown hook and set the
            // container state.
            Runtime.getRuntime().removeShutdownHook(mShutdownThread);
            mController.removeServiceListener(this);
            setState(State.STOPPED);
            throw new IllegalStateException("The container could not be started.");
        }
    }
    
    /**
     * Remove the shutdown hook.
     */
    private void removeShutdownHook() {
        try {
            // The hook thread cannot unregister itself while the JVM is shutting down.
            // removeShutdownHook throws IllegalStateException in that phase, which is why that
            // exception is ignored.
            if (Thread.currentThread() != mShutdownThread) {
                Runtime.getRuntime().removeShutdownHook(mShutdownThread);
            }
        } catch (IllegalStateException e) {
            // Ignore
        }
    }

    /**
     * Method called to stop the service.
     */
    @Override
    protected void doStop() {
        try {
            // The hook and listener are removed before stopping, so this explicit stop does not
            // also run serviceStopped.
            removeShutdownHook();
            mController.removeServiceListener(this);
            mController.stop();
        } finally {
            // Runs even when the controller stop throws, so STOPPED is always published.
            setState(State.STOPPED);
        }
    }
    
    /**
     * This container is treated as an event receiver, which then allows it to process events coming
     * from any other container through the event bus.
     * A <code>RequestEvent</code> with the "stop" operation requests shutdown of the container, and a
     * <code>PublishPropertiesEvent</code> makes the container publish its state and alive time.
     * @param pEvent The event being received.
     */
    @Override
    public void receive(Event pEvent) {
        getLogger().debug("Container %s received event %s.", getName(), pEvent);
        // Only the "stop" operation is acted on; any other request operation is ignored without a
        // log entry.
        if (pEvent instanceof RequestEvent) {
            RequestEvent re = (RequestEvent) pEvent;
            if ("stop".equals(re.getOperation())) {
                getLogger().info("Container %s stop requested via event %s.", getName(), pEvent);
                doStop();
                internalStop();
            }
        } else if (pEvent instanceof PublishPropertiesEvent) {
            // Answers a publish request with the current state and alive time together. This needs
            // both definitions set.
            Set<Property<?>> properties = new HashSet<Property<?>>();
            properties.add(mDefState.createProperty(mState.name()));
            properties.add(mDefAliveTime.createProperty(mAliveTime));
            mEventBus.publish(mEventFactory.createPropertiesChangedEvent(mContainerId, properties));
        } else {
            getLogger().error("Container %s received unexpected event %s.", getName(), pEvent);
        }
    }
    
    /**
     * When the service is started, nothing to do.
     * @param pService The service that has just been started.
     */
    @Override
    public void serviceStarted(Service pService) {
        // Nothing to do.
    }

    /**
     * When the controlled services are stopped, change the state and fire internally a stop.
     * @param pService The services that has just been stopped.
     */
    @Override
    public void serviceStopped(Service pService) {
        // Only the controller's own stop is handled here, for example after the shutdown hook
        // stops it. Events from individual services are ignored.
        if (pService == mController) {
            // Stop this container and remove the shutdown hook
            removeShutdownHook();
            mController.removeServiceListener(this);
            setState(State.STOPPED);
            internalStop();
        }
    }

    /**
     * This method returns the time guard for this service.
     * @return TimeGuard object, that could be used to sleep or get current time.
     */
    protected TimeGuard getTimeGuard() {
        return mTimeGuard;
    }

    /**
     * This method sets a particular time guard to be used by this service.
     * The time guard may not be null.
     * @param pTimeGuard 
     *        A new time guard to be used by the service. 
     */
    public void setTimeGuard(TimeGuard pTimeGuard) {
        Assert.notNull(pTimeGuard, "The time guard may not be null.");
        mTimeGuard = pTimeGuard;
    }

    /**
     * Add a property-change listener.
     * Property change listeners are informed when one of the properties of the service, such as the 
     * state or the alive-time, changes.
     * @param pListener 
     *        The property-change listener.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener pListener) {
        mSupport.addPropertyChangeListener(pListener);
    }

    /**
     * Remove a property-change listener.
     * @param pListener 
     *        The property-change listener.
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener pListener) {
        mSupport.removePropertyChangeListener(pListener);
    }

    // Private Classes
    // --------------------------------------------------------------------------------------------
    /**
     * Service used to send notifications of the container being stopped and started.
     */
    private class ContainerNotifyService extends AbstractService
                                         implements Scheduled {

        // Constants -----------------------------------------------------------------

        /**
         * Constant used to convert seconds to milliseconds.
         */
        private static final long SECONDS_TO_MILLIS_FACTOR = 1000L;
        
        /**
         * The default time-out for the alive-time update timer.
         */
        private static final long DEFAULT_ALIVE_TIME_TIME_OUT = 500L;
        
        // Members -------------------------------------------------------------------

        /**
         * The grace period is the time that we wait between stopping the service and notifying
         * that it has been stopped.
         */
        private int mGracePeriod;
        
        /**
         * The timer factory used when creating the notification thread.
         */
        private TimerFactory mTimerFactory;

        /**
         * The update timer thread.
         */
        private Timer mAliveTimeTimer;

        /**
         * The alive time timer time out.
         */
        private long mAliveTimeTimeOut = DEFAULT_ALIVE_TIME_TIME_OUT;

        // Constructor ---------------------------------------------------------------

        /**
         * Default constructor.
         */
        ContainerNotifyService() {
            // Nothing to do
        }

        // AbstractService methods ---------------------------------------------------

        /**
         * On start-up, notify that the container has been started and initialize the timers.
         */
        @Override
        protected void doStart()
            throws Exception {
            // This service starts last, so STARTED means every other service has started.
            ContainerImpl.this.setState(State.STARTED);
            if (mTimerFactory != null) {
                mAliveTimeTimer = mTimerFactory.create(this);
                mAliveTimeTimer.setName("Container-Alive-Timer");
                // The same value is used for both schedule arguments; each tick calls onTimer.
                mAliveTimeTimer.schedule(mAliveTimeTimeOut, mAliveTimeTimeOut);
            } else {
                ContainerImpl.this.getLogger().warn("A timer factory is needed to notify that the container %s is alive.",
                        ContainerImpl.this.getName());
            }
        }

        /**
         * On shutdown, stop the update timer.
         */
        @Override
        protected void doStop()
            throws Exception {
            // STOPPING is published first. The alive timer keeps ticking through the grace period
            // and is cancelled only afterwards.
            ContainerImpl.this.setState(State.STOPPING);
            if (mGracePeriod > 0) {
                // For example, a grace period of 5 sleeps 5000 ms. The sleep goes through the
                // container's time guard, so a replaced guard also controls this wait.
                ContainerImpl.this.getTimeGuard().sleep(mGracePeriod * SECONDS_TO_MILLIS_FACTOR);
            }
            if (mAliveTimeTimer != null) {
                mAliveTimeTimer.cancel();
                mAliveTimeTimer = null;
            }
        }

        // Configuration -------------------------------------------------------------

        /**
         * Set the grace period.
         * @param pGracePeriod The grace period in seconds to wait to inform about the container 
         *                     being stopped.
         */
        public void setGracePeriod(int pGracePeriod) {
            // Zero is allowed and skips the wait; only negative values are rejected.
            Assert.isTrue(pGracePeriod >= 0, "The grace period must be positive.");
            mGracePeriod = pGracePeriod;
        }

        /**
         * Set the timer factory used to create container-specific timers (alive time).
         * @param pTimerFactory The timer factory.
         */
        public void setTimerFactory(TimerFactory pTimerFactory) {
            mTimerFactory = pTimerFactory;
        }

        /**
         * Set the alive time timeout.
         * @param pAliveTimeTimeOut The timeout for the update of the property alive-time
         */
        public void setAliveTimeTimeOut(long pAliveTimeTimeOut) {
            mAliveTimeTimeOut = pAliveTimeTimeOut;
        }
        
        // Scheduled methods ---------------------------------------------------------

        @Override
        public void onTimer(Timer pTimer) {
            // Each tick publishes the time guard's current time as the new alive time.
            ContainerImpl.this.setAliveTime(new Date(ContainerImpl.this.getTimeGuard().currentTime()));
        }
    }
}
