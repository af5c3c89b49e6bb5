package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.property.Property;

import java.util.Map;
import java.util.Set;

/**
 * Factory interface to create different types of events.
 */
public interface EventFactory {

    /**
     * Creates an request event.
     *
     * @param pOrigin     The origin of the request
     * @param pTarget     The target of the request, e.g., an interface id
     * @param pOperation  The operation requested, e.g., a method name
     * @param pParameters The parameters of the operation
     * @return The request event
     * @see RequestEvent
     */
    public RequestEvent createRequestEvent(String pOrigin, String pTarget, String pOperation,
                                           Object... pParameters);

    /**
     * Creates an response event.
     *
     * @param pOrigin       The origin of the response
     * @param pRequestEvent The related request event
     * @param pFailure      if true if the request failed
     * @param pResult       The result of the request, may be an exception, a return value, ...
     * @return The response event
     * @see ResponseEvent
     */
    public ResponseEvent createResponseEvent(String pOrigin, RequestEvent pRequestEvent, boolean pFailure,
                                             Object... pResult);

    /**
     * Creates a listener event.
     *
     * @param pOrigin The origin of the event
     * @param pEvent  The event name
     * @param pParameters The parameters of the event
     * @return The created listener event
     * @see ListenerEvent
     */
    public ListenerEvent createListenerEvent(String pOrigin, String pEvent, Object... pParameters);

    /**
     * Creates a property changed event.
     *
     * @param pOrigin     The origin of the request
     * @param pProperties The changed properties
     * @return The created properties changed event
     */
    public PropertiesChangedEvent createPropertiesChangedEvent(String pOrigin, Set<Property<?>> pProperties);

    /**
     * Creates a response event to a property fetch request.
     *
     * @param pOrigin     The origin of the request
     * @param pProperties The properties to return
     * @return The created properties value event
     */
    public PropertiesValueEvent createPropertiesValueEvent(String pOrigin, Set<Property<?>> pProperties);

    /**
     * Creates a property value fetch request.
     *
     * @param pOrigin     The origin of the request
     * @param pTarget     The target of the publication
     * @return The created publish properties event
     */
    public PublishPropertiesEvent createPublishPropertiesEvent(String pOrigin, String pTarget);

    /**
     * Creates a property set request.
     *
     * @param pOrigin     The origin of the request
     * @param pTarget     The target of the property set
     * @param pProperties The set of properties
     * @return The created set properties event
     */
    public SetPropertiesEvent createSetPropertiesEvent(String pOrigin, String pTarget, Set<Property<?>> pProperties);

    /**
     * Creates a system event.
     *
     * @param pOrigin     The origin of the system event
     * @param pMnemonic   The mnemonic of the system event
     * @param pParameters The parameters of the system event
     * @return The created system event
     * @see SystemEvent
     */
    @Deprecated
    public SystemEvent createSystemEvent(String pOrigin, String pMnemonic, Object... pParameters);

    /**
     * Creates a time event.
     *
     * @param pOrigin The origin of the time event
     * @return The created time event
     * @see TimeEvent
     */
    public TimeEvent createTimeEvent(String pOrigin);

    /**
     * Create an event about the current acquisition being completed.
     *
     * @param pOrigin    The origin of the marker
     * @param pTimeEvent The time at which the acquisition was started
     * @return The over event
     */
    public AcquisitionOverEvent createAcquisitionOverEvent(String pOrigin, TimeEvent pTimeEvent);

    /**
     * Creates an event that carries the given work. ExecutableInternalEventHandler calls its
     * execute() and logs any exception instead of rethrowing it.
     */
    public ExecutableInternalEvent createExecutableInternalEvent(final Runnable pRunnable);

    /**
     * Creates a value changed event that is just a map of values that changed.
     *
     * @param pOrigin     The origin of the request
     * @param pValues     A map with key value pairs that represent a valueChange of some kind
     * @return The created event
     */
    public ValueChangedEvent createValueChangedEvent(String pOrigin, Map<String, Object> pValues);
}
