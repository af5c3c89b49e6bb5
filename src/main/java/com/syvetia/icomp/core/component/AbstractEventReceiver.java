package com.syvetia.icomp.core.component;

import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.EventBus;
import com.syvetia.icomp.core.event.EventFactory;
import com.syvetia.icomp.core.event.EventReceiver;
import com.syvetia.icomp.core.event.ListenerEvent;
import com.syvetia.icomp.core.event.PointToPointEvent;
import com.syvetia.icomp.core.event.PropertiesChangedEvent;
import com.syvetia.icomp.core.event.PropertiesValueEvent;
import com.syvetia.icomp.core.event.PublishPropertiesEvent;
import com.syvetia.icomp.core.event.RequestEvent;
import com.syvetia.icomp.core.event.ResponseEvent;
import com.syvetia.icomp.core.event.SetPropertiesEvent;
import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.property.PropertySetHolder;
import com.syvetia.icomp.core.timer.Scheduled;
import com.syvetia.icomp.core.timer.Timer;
import com.syvetia.icomp.core.timer.TimerFactory;
import com.syvetia.icomp.core.util.Assert;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The class {@link AbstractEventReceiver} is an abstract extension of an {@link AbstractContainerElement}
 * providing a default implementation of a component which receives events to be processed.
 *
 */
/*
 * IMPLEMENTATION NOTES
 *
 * All processing of received events is in practice done by event-specific process methods.
 */
public abstract class AbstractEventReceiver extends AbstractContainerElement
implements EventReceiver {
	/**
	 * Construct a new {@link AbstractEventReceiver} object.
	 */
	protected AbstractEventReceiver() {
		mConnected = false;
		// A TreeSet orders by comparison, so Property objects are kept unique and ordered by their
		// compareTo(), not by equals().
		mEventProperties = new TreeSet<Property<?>>();
		mCallbacks = new HashMap<RequestEvent, CallbackInfo>();
	} // AbstractEventReceiver();
	/**
	 * Handle the given {@link PropertyChangeEvent} which is dispatched to the current object.
	 *
	 * @param pEvt A reference to the object which provides the property-change event.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pEvt) {
		// IndexedPropertyChangeEvent is a subclass of PropertyChangeEvent, so it is tested first
		// to get its index into the log.
		if (pEvt instanceof IndexedPropertyChangeEvent) {
			final IndexedPropertyChangeEvent e = (IndexedPropertyChangeEvent)pEvt;
			getLogger().debug("Event receiver '%s' was notified of an IndexedPropertyChangeEvent(source=%s, property=%s, index=%s, old=%s, new=%s)",
					mName, pEvt.getSource(), pEvt.getPropertyName(), e.getIndex(), pEvt.getOldValue(), pEvt.getNewValue());
		} else {
			getLogger().debug("Event receiver '%s' was notified of a PropertyChangeEvent(source=%s, property=%s, old=%s, new=%s)",
					mName, pEvt.getSource(), pEvt.getPropertyName(), pEvt.getOldValue(), pEvt.getNewValue());
		}
		super.propertyChange(pEvt);
	} // propertyChange();
	/**
	 * Implemented: Receive & process the given event.
	 *
	 * @param pEvent The event to be received and handled.
	 */
	/*
	 * Handle the given event for this event-receiver.
	 *
	 * If the event is a PointToPointEvent but not for this event-receiver, the event will be discarded and a warning
	 * will be logged.
	 *
	 * Following this, the received event is stored in an 'handled' field that can be interrogated using dedicated
	 * methods (see below) to know what event is being received.
	 *
	 * Based on the type of the given event, specific processing is performed (see below).
	 */
	/*
	 * NOTE: During (reception and) processing of an event, the properties of the event-receiver are (automatically)
	 * locked to be sure that when connected to an event-bus, only one single event is sent.
	 */
	@Override
	public void receive(Event pEvent) {
		// A point-to-point event for another target is dropped before the lock is taken and before
		// it is recorded as handled, so such an event changes nothing in this receiver.
		if (pEvent instanceof PointToPointEvent) {
			if (!mName.equals(((PointToPointEvent)pEvent).getTarget())) {
				getLogger().warn("Event receiver '%s' received a PointToPoint event [%s] targeted to '%s': ignoring that event.",
						mName, pEvent, ((PointToPointEvent)pEvent).getTarget());
				return;
			}
		}
		// we keep the reference for getHandledEvent!
		lockProperties();
		// The event is stored only after the lock is taken, so a subclass reading
		// getHandledEvent() during processing always runs with property changes deferred to the
		// end of this event.
		mHandledEvent = pEvent;
		try {
			getLogger().debug("Event receiver '%s' received [%s].",
					mName, pEvent);
			// The order of these checks decides the handler when an event is of several of these
			// types: the first match wins, and processEvent() only gets events that match none of
			// them.
			if ((pEvent instanceof PropertiesChangedEvent) || (pEvent instanceof PropertiesValueEvent)) {
				processValues(pEvent.getOrigin(), ((PropertySetHolder)pEvent).getProperties());
			} else if (pEvent instanceof SetPropertiesEvent) {
				processSet(((PropertySetHolder)pEvent).getProperties());
			} else if (pEvent instanceof RequestEvent) {
				final RequestEvent e = (RequestEvent)pEvent;
				processRequest(e.getOrigin(), e.getOperation(), e.getParameters());
			} else if (pEvent instanceof ResponseEvent) {
				final ResponseEvent e = (ResponseEvent)pEvent;
				// The operation passed on is the one from the original request held by the
				// response.
				processResponse(e.getOrigin(), e.getRequestEvent().getOperation(), e.isFailure(), e.getResult());
			} else if (pEvent instanceof ListenerEvent) {
				final ListenerEvent e = (ListenerEvent)pEvent;
				processListener(e.getOrigin(), e.getEvent(), e.getParameters());
			} else if (pEvent instanceof PublishPropertiesEvent) {
				// NOTE: we ignore the list of properties.
				processPublish();
			} else {
				processEvent(pEvent);
			} // if;
		} catch (Exception e) {
			// Exceptions go to the exception handler and are not rethrown, so a faulty handler
			// does not stop the caller's dispatch. Errors are not caught here.
			getExceptionHandler().handle(this, "Processing of event %s of event receiver %s threw an unexpected exception.", e, pEvent, getName());
		} finally {
			// The handled event is cleared before unlocking, so the deferred changes published by
			// unlockProperties() are sent while getHandledEvent() and getRequestCallback() already
			// return null.
			mHandledEvent = null;
			// This is in finally, so the lock count goes back down even when processing throws,
			// and the next event does not start with changes still deferred.
			unlockProperties();
		} // try...catch...finally;
	} // receive();
	/**
	 * Handle the execution of a given non-specific {@link Event event}.
	 *
	 * <p>As only very specific event-types require processing, only the correspond processing is realized. Other events are
	 * handled by this method which ignores them. The user receiver can extend this method to implement any processing
	 * required for events not specifically processed by an {@link AbstractEventReceiver}.</p>
	 *
	 * @param pReceived A reference to the event to handle.
	 */
	protected void processEvent(Event pReceived) {
	} // processEvent();
	/**
	 * Send the events corresponding to the properties of the current object that are locked.
	 *
	 * @see #lockProperties()
	 * @see #unlockProperties()
	 */
	@Override
	protected void publishLockedProperties() {
		if (!mEventProperties.isEmpty()) {
			sendChanges(mEventProperties);
			// A new set is assigned instead of clearing this one, so the set already handed to
			// sendChanges() is never modified afterwards.
			mEventProperties = new TreeSet<Property<?>>();
		} // if;
	} // publishLockedProperties();
	/**
	 * Update the given {@link Property}.
	 *
	 * <p>If the processing of the properties is not locked, the change of the given property is sent immediately;
	 * otherwise it is kept until the properties are unlocked.</p>
	 *
	 * <p>To avoid targeting the same properties twice, currently defined properties will be overridden by the
	 * new definitions.</p>
	 *
	 * @param pProperty A reference to the property to update.
	 */
	protected void change(Property<?> pProperty) {
		if (isPropertiesLocked()) {
			// A TreeSet keeps the element already present when add() finds an equal one by
			// comparison, so the old entry is removed first; this way the latest property object
			// is the one published.
			mEventProperties.remove(pProperty);
			mEventProperties.add(pProperty);
		} else {
			final Set<Property<?>> set = new TreeSet<Property<?>>();
			set.add(pProperty);
			sendChanges(set);
		} // if;
	} // change();
	/**
	 * Update the given collection of {@link Property data}.
	 *
	 * <p>If the processing of the properties is not locked, the changes of the given properties are sent immediately;
	 * otherwise they are kept until the properties are unlocked.</p>
	 *
	 * <p>To avoid targeting the same properties twice, currently defined properties will be overridden by the
	 * new definitions.</p>
	 *
	 * @param pSet A collection of property data.
	 */
	protected void change(Set<Property<?>> pSet) {
		if (isPropertiesLocked()) {
			for (Property<?> p: pSet) {
				mEventProperties.remove(p);
				mEventProperties.add(p);
			} // for;
		} else {
			sendChanges(pSet);
		} // if;
	} // change();
	/**
	 * Create an alternative response processing for the given event.
	 *
	 * @param pEvent The event to process.
	 */
	protected void createRequestCallback(RequestEvent pEvent) {
		final Callback cb = Callbacks.callback();
		if (cb != null) {
			if (getTimerFactory() == null) {
				getLogger().warn("A call-back has been set, but we are not able to use it because we don't have a timer factory.");
				// Without a timer factory nothing is tracked, and the call-back is told at once
				// that it timed out, although the request itself is still published.
				cb.callTimedOut();
			} else {
				// The map key is this request event; a response finds its entry only if its
				// getRequestEvent() matches it as a map key. The CallbackInfo constructor starts
				// the time-out timer.
				mCallbacks.put(pEvent, new CallbackInfo(pEvent, cb, mCallbacks, getTimerFactory(), getResponseTimeOut()));
			} // if;
		} // if;
	} // createRequestCallback();
	/**
	 * Return information about the alternative response processing (for the request referenced by the {@link ResponseEvent
	 * response event} currently being processed).
	 *
	 * <p>If the current event being handled is not a {@link ResponseEvent}, then <code>null</code> is return.</p>
	 *
	 * @return A reference to the information about the alternative response processing of the {@link ResponseEvent request
	 * 		   event} associated with the (response) event currently being handled, or <code>null</code> if not found.
	 */
	protected CallbackInfo getRequestCallback() {
		if (!(getHandledEvent() instanceof ResponseEvent)) {
			return null;
		} // if;
		final ResponseEvent re = (ResponseEvent)getHandledEvent();
		return getRequestCallback(re.getRequestEvent());
	} // getRequestCallback();
	/**
	 * Return information about the alternative response processing of the given event.
	 *
	 * @param pEvent The request for which the alternative processing of the associated response is sought.
	 *
	 * @return A reference to the information about the alternative response processing of the given (request)
	 * 		   event, or <code>null</code> if not found.
	 */
	protected CallbackInfo getRequestCallback(RequestEvent pEvent) {
		return mCallbacks.get(pEvent);
	} // getRequestCallback();
	/**
	 * Dispatch the given event on the event-bus to which the current object is connected.
	 *
	 * @param pEvent The event to dispatch.
	 *
	 * @see #mConnected
	 */
	protected void publish(Event pEvent) {
		// While not connected, the event is dropped silently, with no log.
		if (mConnected) {
			getLogger().debug("Event receiver '%s' sending event [%s].", mName, pEvent);
			mEventBus.publish(pEvent);
		} // if;
	} // publish();
	/**
	 * Create and dispatch a request event for the given operation of the given target.
	 *
	 * @param pName A reference to the name of the target.
	 * @param pOperation A reference to name of the operation.
	 * @param pParameters Some optional parameters for the operation.
	 *
	 */
	protected void request(String pName, String pOperation, Object ... pParameters) {
		if (mConnected) {
			// Create a requestEvent
			final RequestEvent e = mEventFactory.createRequestEvent(mName, pName, pOperation, ComponentInterfaceHelper.convertFrom(pParameters));
			// register tracking information about the event if a call-back is defined.
			createRequestCallback(e);
			publish(e);
		} // if;
	} // request();
	/**
	 * Handle a request on the event-receiver's interface, assumed to be the target of the current event being processed.
	 *
	 * @param pName A reference to the name of the origin of the request.
	 * @param pOperation A reference to the name of the operation on the interface.
	 * @param pParameters A references to optional parameters, as needed.
	 */
	protected void processRequest(String pName, String pOperation, Object ... pParameters) {
	} // processRequest();
	/**
	 * Handle the response to a previous request (the current event being received is the corresponding response).
	 *
	 * @param pName A reference to the name of the source of the current event.
	 * @param pOperation A reference to the operation of the original request
	 * @param pFailure An indicator of whether or not the request execution failed.
	 * @param pResult Either the result of the operation (or void), if the request was successfully processed (i.e.
	 * 				  <code>pFailure = false</code>) or a descriptor of the error that was encountered.
	 */
	protected void processResponse(String pName, String pOperation, boolean pFailure, Object ... pResult) {
		// Only finds an entry while a ResponseEvent is being received. callback() cancels the
		// timer and removes the entry, so exactly one of failed, succeeded or timed-out reaches
		// the call-back. A subclass override that skips this method leaves the entry until the
		// time-out fires.
		final CallbackInfo ci = getRequestCallback();
		if (ci != null) {
			if (pFailure) {
				ci.callback().callFailed(pResult);
			} else {
				ci.callback().callSucceeded(pResult);
			} // if;
		} // if;
	} // processResponse();
	/**
	 * Create and dispatch a listener event.
	 *
	 * @param pEvent A reference to the name of the event.
	 * @param pParameters Some optional parameters for the event.
	 *
	 */
	protected void fire(String pEvent, Object ... pParameters) {
		if (mConnected) {
			final ListenerEvent e = mEventFactory.createListenerEvent(mName, pEvent, ComponentInterfaceHelper.convertFrom(pParameters));
			publish(e);
		} // if;
	} // fire();
	/**
	 * Handle an event from a resource registered to to this event receiver.
	 * <p>When the resource fired an event</p>
	 *
	 * @param pName A reference to the name of the resource .
	 * @param pEvent A reference to the name of the event that was fired.
	 * @param pParameters Some optional parameters associated with the event.
	 *
	 */
	protected void processListener(String pName, String pEvent, Object ... pParameters) {
	} // processListener();
	/**
	 * Create and dispatch a system event.
	 *
	 * @param pMnemonic A reference to the mnemonic of the alert.
	 * @param pParameters Some optional parameters for the alert.
	 */
	@Deprecated
	protected void alert(String pMnemonic, Object ... pParameters) {
		if (mConnected) {
			// Unlike request() and fire(), the parameters are passed on as given, not through
			// ComponentInterfaceHelper.convertFrom().
			publish(mEventFactory.createSystemEvent(mName, pMnemonic, pParameters));
		} // if;
	} // alert();
	/**
	 * Create and dispatch a {@link PublishPropertiesEvent event}.
	 *
	 * <p>The following publication equivalent to the following:</p>
	 * <pre><code>	publish(mEventFactory.createPublishPropertiesEvent(mName, pName));</code></pre>
	 *
	 * @param pName A reference to the name of the target.
	 */
	protected void publish(String pName) {
		if (mConnected) {
			publish(mEventFactory.createPublishPropertiesEvent(mName, pName));
		} // if;
	} // publish();
	/**
	 * Handle the dispatching on the interface of all currently define ed properties, assumed to be the target of the
	 * current {@link PublishPropertiesEvent event} being processed.
	 */
	protected void processPublish() {
	} // processPublish();
	/**
	 * Create a new event indicating that the values of the specified properties changed and dispatch it on the
	 * event-bus to which the current object is connected if such a connection exists.
	 *
	 * @param pSet A collection of properties for which (typically new) values are provided.
	 */
	protected void sendChanges(Set<Property<?>> pSet) {
		// An empty set is never published, so a deferred batch with no changes sends no event.
		if (!pSet.isEmpty() && mConnected) {
			publish(mEventFactory.createPropertiesChangedEvent(mName, pSet));
		} // if;
	} // sendChanges();
	/**
	 * Create a new event indicating the values of the specified properties and dispatch it on the event-bus to which the
	 * current object is connected if such a connection exists.
	 *
	 * @param pSet A collection of properties for which values are provided.
	 */
	protected void sendValues(Set<Property<?>> pSet) {
		if (!pSet.isEmpty() && mConnected) {
			publish(mEventFactory.createPropertiesValueEvent(mName, pSet));
		} // if;
	} // sendValues();
	/**
	 * Process the reception of a new value for one or more specific property (provided by a {@link PropertiesValueEvent}
	 * or a {@link PropertiesChangedEvent}).
	 *
	 * @param pName A reference to the name of the origin of the event.
	 * @param pSet A collection of properties for which a value is provided.
	 */
	protected void processValues(String pName, Set<Property<?>> pSet) {
	} // processValues();
	/**
	 * Create a new event indicating the expected values of the specified {@link Property data} and dispatch it on the
	 * event-bus to which the current object is connected if such a connection exists.
	 *
	 * @param pName A reference to the name of the target.
	 * @param pProperty A reference to the property for which a value is expected.
	 */
	protected void set(String pName, Property<?> pProperty) {
		final Set<Property<?>> set = new TreeSet<Property<?>>();
		set.add(pProperty);
		set(pName, set);
	} // set();
	/**
	 * Create a new event indicating the expected values of the specified properties and dispatch it on the event-bus to
	 * which the current object is connected if such a connection exists.
	 *
	 * @param pName A reference to the name of the target.
	 * @param pSet A collection of properties for which values are expected.
	 */
	protected void set(String pName, Set<Property<?>> pSet) {
		if (mConnected) {
			publish(mEventFactory.createSetPropertiesEvent(mName, pName, pSet));
		} // if;
	} // set();
	/**
	 * Handle the given set of properties, assumed to be the target set of the current {@link SetPropertiesEvent event} being
	 * processed.
	 *
	 * @param pSet The collection of properties which values are expected.
	 */
	protected void processSet(Set<Property<?>> pSet) {
	} // processSet();
	/**
	 * Return a reference to the currently handled event.
	 *
	 * <p>The value provided by this method is non-<code>null</code> only during the processing of an event. Outside of
	 * that event processing, the return value is always <code>null</code>.</p>
	 *
	 * @return A reference to the event being processed, or <code>null</code> if not processing any event.
	 */
	protected Event getHandledEvent() {
		return mHandledEvent;
	} // getHandledEvent();
	// -------------------------------------------------------------------------------------------------------------------
	// MANAGEMENT.
	// -------------------------------------------------------------------------------------------------------------------
	/**
	 * Return the name of the current object.
	 *
	 * @return A reference to the name of the current object.
	 */
	public String getName() {
		return mName;
	} // getName();
	/**
	 * Set the name of the current object.
	 *
	 * <p>The name of a component is used by the event framework as a unique identifier for event-targeting.</p>
	 *
	 * @param pName A reference to the name of the current object, not <code>null</code>.
	 */
	public void setName(String pName) {
		Assert.notNull(pName, "The name may not be null.");
		mName = pName;
	} // setName();
	/**
	 * Return a reference to the event-bus to which the current object is assigned (from wish it receives events).
	 *
	 * @return A reference to the event-bus or <code>null</code> if not found.
	 */
	public EventBus getEventBus() {
		return mEventBus;
	} // getEventBus();
	/**
	 * Set the event-bus to wish the current object is assigned.
	 *
	 * @param pEventBus The event-bus to which the current event-receiver is assigned, not <code>null</code>.
	 */
	public void setEventBus(EventBus pEventBus) {
		Assert.notNull(pEventBus, "The event-bus may not be null.");
		mEventBus = pEventBus;
		// Connected only once both the bus and the factory are set; either setter may be called
		// first.
		mConnected = mEventBus != null && mEventFactory != null;
	} // setEventBus();
	/**
	 * Return a reference to the factory to be used to produce events to send to the event-bus.
	 *
	 * @return A reference to the event-factory or <code>null</code> if not found.
	 */
	public EventFactory getEventFactory() {
		return mEventFactory;
	} // getEventFactory();
	/**
	 * Set the factory to be used to produce events to send to the event-bus.
	 *
	 * @param pEventFactory The factory to be used to produce events, not <code>null</code>.
	 */
	public void setEventFactory(EventFactory pEventFactory) {
		Assert.notNull(pEventFactory, "The event-factory may not be null.");
		mEventFactory = pEventFactory;
		mConnected = mEventBus != null && mEventFactory != null;
	} // setEventFactory();
	/**
	 * Return a reference to the factory to be used to produce timers.
	 *
	 * @return A reference to the timer-factory or <code>null</code> if not found.
	 */
	public TimerFactory getTimerFactory() {
		return mTimerFactory;
	} // getTimerFactory();
	/**
	 * Set the factory to be used to produce timers.
	 *
	 * @param pTimerFactory The factory to be used to produce timer or <code>null</code> to remove the setting.
	 */
	public void setTimerFactory(TimerFactory pTimerFactory) {
		mTimerFactory = pTimerFactory;
	} // setTimerFactory();
	/**
	 * Returns the period of time in number of millisecond.
	 * <p>When waiting for a response, the timer will wait for the amount of time equivalent to returned value.
	 *
	 * @return The period of time in number of millisecond.
	 */
	public long getResponseTimeOut() {
		return mResponseTimeOut;
	} // getResponseTimeOut();
	/**
	 * Set the the period of time in number of millisecond.
	 * <p>When waiting for a response, the timer will wait for the amount of time equivalent to the specified value.
	 *
	 * @param	pTimeOut	The period in millisecond, strictly positive.
	 */
	public void setResponseTimeOut(long pTimeOut) {
		// Zero and negative values are rejected, so a tracked request always gets a time-out of at
		// least one millisecond.
		Assert.isTrue(pTimeOut > 0, "The response time-out is not valid.");
		mResponseTimeOut = pTimeOut;
	} // setResponseTimeOut();
	// -------------------------------------------------------------------------------------------------------------------
	// HANDLING of INITIALIZATION and LIFE-CYCLE.
	// -------------------------------------------------------------------------------------------------------------------
	/**
	 * Indicate if the current object has been initialized.
	 *
	 * <p>The current object is considered to be initialized when its name is set.</p>
	 *
	 * @return <code>True</code> if the current object has been initialized (i.e. its name has been set),
	 * 		   <code>False</code> otherwise.
	 */
	@Override
	public boolean isInitialized() {
		// Initialized means only that a name has been set; the bus and factory may still be
		// missing.
		return mName != null;
	} // isInitialized();
	/**
	 * {@inheritDoc}
	 *
	 * <p>If the event receiver is not connected to an event-bus, then when the container is fully started, an informational
	 * is logged to inform the user that this component is working in "off-line" mode (i.e. it's non supporting any transfer
	 * of events from and to an event-bus).</p>
	 */
	@Override
	protected void containerStarted() {
		// Running without a connection is allowed. It is only reported, and every publish then
		// does nothing.
		if (!mConnected) {
			getLogger().info("Component %s is working in off-line mode (i.e. it is not operational to send events to the event bus).", getName());
		} // if;
	} // containerStarted();
	// ===================================================================================================================
	// FIELD(s)
	// ===================================================================================================================
	/** The name of the current object. This property is "mandatory" (see the methods {@link #setName(String)} and
	 *  {@link #getName()}). */
	private String mName;
	/**
	 * The indicator that indicates if a controller is (or not) connected to a (not <code>null</code>) event-bus and
	 * event-factory.
	 *
	 * <p>If this property is set to <code>true</code>, then the current controller will try to publish events on the
	 * associated event-bus (with the associated event-factory). Else, any attempt to publish such events will be silently
	 * ignored (see e.g. the implementation of the method {@link #publish(Event)}).</p>
	 *
	 * @see #getEventFactory()
	 * @see #getEventBus()
	 * @see #publish(Event)
	 * @see #request(String, String, Object[])
	 */
	private boolean mConnected;
	/** The event-bus with which the current event-receiver is associated. */
	private EventBus mEventBus;
	/**
	 * The event-factory associated with the event-bus.
	 *
	 * <p>This event-factory may be used (by derived class implementation) to create any publication placed on the
	 * associated event-bus.</p>
	 *
	 * @see #getEventBus()
	 * @see #publish(Event)
	 */
	private EventFactory mEventFactory;
	/**
	 * The timer-factory to produce isolated timers for specific purpose.
	 *
	 * <p>If no timer-factory is set, call-backs of requests cannot be tracked.</p>
	 */
	private TimerFactory mTimerFactory;
	/**
	 * The (non-<code>null</code>) event being processed by the current event-receiver, or <code>null</code> if not
	 * processing any event.
	 */
	private Event mHandledEvent;
	/**
	 * The properties locked (for a later automatic processing).
	 *
	 * @see #lockProperties()
	 * @see #unlockProperties()
	 */
	private Set<Property<?>> mEventProperties;
	/** The default response time-out value (in number of millisecond). */
	public static final long	DEFAULT_RESPONSE_TIME_OUT = 500;
	/**
	 * A period of time when waiting for a response.
	 *
	 * <p>When waiting for a response, the timer will wait for the amount of time equivalent to the specified value. By
	 * default, the value is set to {@value #DEFAULT_RESPONSE_TIME_OUT} ms but it can be change.</p>
	 *
	 * @see #setResponseTimeOut(long)
	 * @see #DEFAULT_RESPONSE_TIME_OUT
	*/
	private long	mResponseTimeOut = DEFAULT_RESPONSE_TIME_OUT;
	/**
	 * The set of call-back settings that had been set during the processing of the event by the current event-receiver.
	 *
	 * <p>If a {@link Callback call-back} is set for a {@link RequestEvent request event} then it's associated to the
	 * request in this table until the second part of the request event processing is running, or if a timer indicates the
	 * response timed-out.</p>
	 */
	private final Map<RequestEvent, CallbackInfo> 	mCallbacks;
	/** The tracking information of a call-back set for a request event, timed out by a timer. */
	protected static class CallbackInfo implements Scheduled {
		/**
		 * Construct a new {@link CallbackInfo} object.
		 */
		public CallbackInfo(RequestEvent pRequest, Callback pCallback, Map<RequestEvent, CallbackInfo> pMap, TimerFactory pTimerFactory, long pTimeOut) {
			mRequest = pRequest;
			mCallback = pCallback;
			mMap = pMap;
			mTimer = pTimerFactory.create(this);
			// The time-out is in milliseconds (getResponseTimeOut(), default 500), and counting
			// starts here at construction.
			mTimer.schedule(pTimeOut);
		} // CallbackInfo();
		/**
		 * Set call-back is not handled but timed-out.
		 *
		 * <p>This method call the method {@link Callback#callTimedOut()}.</p>
		 *
		 * @see Scheduled#onTimer(Timer)
		 */
		@Override
		public void onTimer(Timer pTimer) {
			// A notification from any timer other than this one is ignored.
			if (pTimer == mTimer) {
				callback().callTimedOut();
			} // if;
		} // onTimer();
		/**
		 * Return a reference to the associated call-back and remove it from the tracing map.
		 *
		 * @return The reference to the associated call-back.
		 */
		public Callback callback() {
			// Calling this is not a plain getter: it always cancels the timer and drops the
			// tracking entry. A second call still returns the same call-back, but nothing is
			// tracked any more.
			mTimer.cancel();
			mMap.remove(mRequest);
			return mCallback;
		} // callback();
		/** The time-out timer used to verify the request is responded in the right amount of time. */
		private final Timer mTimer;
		/** The reference to the call-back-information tracking map. */
		private final Map<RequestEvent, CallbackInfo> mMap;
		/** The reference to the original request. */
		private final RequestEvent mRequest;
		/** The actual call-back (provided by {@link Callbacks}). */
		private final Callback mCallback;
	} // CallbackInfo;
} // AbstractEventReceiver;
