package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

import org.apache.log4j.Level;

/**
 * <p>
 * This implementation of the <code>EventRouter</code> only performs the routing
 * after a call to <code>route(Event)</code> or <code>receive(Event)</code>.
 * These functions call abstract method that get the receiver array.
 * </p>
 * <p>
 * This class also makes direct use of the EventReceiver
 * <code>EventLogger</code> to log all events that have not been routed by the
 * abstract implementation. The logging messages will be used at the level
 * <code>Info</code>.
 * </p>
 */
public abstract class AbstractEventRouter implements EventRouter, EventReceiver {

    /**
     * Initialize the abstract router with an EventLogger.
     */
    public AbstractEventRouter() {
        // By default, unrouted events are logged at INFO with this prefix.
        mNotRouted.setLevel(Level.INFO.toString());
        mNotRouted.setMessage("Event not routed: ");
        // The logger is the default fallback; setFallbackEventReceiver(null) makes unrouted events
        // be dropped instead.
        mFallbackEventReceiver = mNotRouted;
    }

    /**
     * The array of receivers, if no event receivers could be found.
     */
    protected static final EventReceiver[] NO_EVENT_RECEIVERS = new EventReceiver[0];

    /**
     * This event logger will log all events that haven't been routed.
     */
    private final EventLogger mNotRouted = new EventLogger();

    /**
     * The given receiver for unrouted events.
     */
    private EventReceiver mFallbackEventReceiver;

    /**
     * Sets the name for the message of the logger.
     * 
     * @param pName
     *            the name property of the router (e. g. the container or
     *            process name), must not be null.
     */
    public void setName(final String pName) {
        Assert.notNull(pName, "The name may not be null.");
        // Changes only the internal logger's message; it has no effect once another fallback
        // receiver has been set.
        mNotRouted.setMessage(pName + " didn't route the event: ");
    }

    /**
     * Sets the receiver for events without other receivers. By default the
     * <code>EventLogger</code> logs such events; if <code>null</code> is
     * given, they are dropped.
     * 
     * @param pEventReceiver
     *            The given receiver for unrouted events.
     */
    public void setFallbackEventReceiver(final EventReceiver pEventReceiver) {
        mFallbackEventReceiver = pEventReceiver;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syvetia.icomp.core.event.EventRouter#route(com.syvetia.icomp.core.event.Event)
     */
    @Override
    public void route(final Event pEvent) {
        Assert.notNull(pEvent, "The event may not be null.");
        EventReceiver[] receivers = getEventReceivers(pEvent);
        // A null array and an empty array both count as unrouted.
        if ((receivers == null) || (receivers.length == 0)) {
            if (mFallbackEventReceiver != null) {
                mFallbackEventReceiver.receive(pEvent);
            }
        } else {
            // Receivers are called in array order on the caller's thread. An exception from one
            // receiver skips the rest.
            for (EventReceiver receiver : receivers) {
                receiver.receive(pEvent);
            }
        }
    }

    /**
     * Gets the event receivers of a event.
     * 
     * @param pEvent
     *            The event that should be routed.
     * @return The receivers of the targeted event.
     */
    protected abstract EventReceiver[] getEventReceivers(final Event pEvent);

    /*
     * (non-Javadoc)
     * 
     * @see com.syvetia.icomp.core.event.EventReceiver#receive(com.syvetia.icomp.core.event.Event)
     */
    @Override
    public void receive(final Event pEvent) {
        // Receiving is routing, so a router can itself be a receiver of another router.
        route(pEvent);
    }
}
