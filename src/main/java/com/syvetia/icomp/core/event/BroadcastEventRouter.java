package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

import java.util.List;

/**
 * <p>
 * This implementation of an <code>EventRouter</code> only sends the event to
 * all its event receivers. The receivers can be set with the
 * <code>setEventReceivers(List)</code> method, and can't be null or contain a
 * null reference.
 * </p>
 * <p>
 * 
 * <pre>
 *     &lt;property name="eventReceivers">
 *         &lt;util:list>
 *             &lt;ref bean="PM:IM:OutgoingRequestProcessor" />
 *         &lt;/util:list>
 *     &lt;/property>
 * </pre>
 * 
 * </p>
 */
public class BroadcastEventRouter extends AbstractEventRouter {

    /**
     * The event receivers the event gets redirected to.
     */
    private EventReceiver[] mReceivers;

    /**
     * Sets the event receivers the event gets sent to.
     * 
     * @param pReceivers
     *            the event receivers the event gets redirected to, not null or
     *            empty.
     */
    public void setEventReceivers(final List<EventReceiver> pReceivers) {
        // The list is copied into an array, so later changes to it do not affect routing.
        Assert.notEmpty(pReceivers, "Receivers may not be null or empty");
        Assert.isTrue(! pReceivers.contains(null), "Receivers may not contain null elements.");
        // Until this is called, the array is null and every event goes to the fallback receiver.
        mReceivers = pReceivers.toArray(new EventReceiver[pReceivers.size()]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syvetia.icomp.core.event.AbstractEventRouter#getEventReceivers(com.syvetia.icomp.core.event.Event)
     */
    @Override
    protected EventReceiver[] getEventReceivers(final Event pEvent) {
        // Every event goes to all receivers, whatever its type, origin or target.
        return mReceivers;
    }
}
