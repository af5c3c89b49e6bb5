package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.timer.TimeGuard;
import com.syvetia.icomp.core.timer.TimeGuards;
import com.syvetia.icomp.core.util.Assert;

import java.util.Map;
import java.util.Set;

/**
 * The default implementation of an <code>EventFactory</code> creates the basic
 * ICOMP events with sequence numbers from the sequence number generator and
 * the current time stamp of the time guard. The container is taken from the
 * sequence number generator, while the event type specific target and additional
 * properties/parameters are set by method parameters.
 *
 */
public class DefaultEventFactory implements EventFactory {

    /**
     * Creates the default event factory without a sequence number generator. The generator has to be set
     * before events are created.
     *
     */
    public DefaultEventFactory() {
    }

    /**
     * Create a <code>DefaultEventFactory</code> with a sequence number generator.
     * @param pGenerator the id provider to be used, must not be <code>null</code>.
     */
    public DefaultEventFactory(final SequenceNumberGenerator pGenerator) {
        // Goes through the setter so that a null generator is rejected.
        setSequenceNumberGenerator(pGenerator);
    }

    /**
     * Sets the sequence number generator for this factory.
     * @param pGenerator the id provider to be used, must not be <code>null</code>.
     *
     * @container.utility
     * @container.dependency
     * @context type="sequence"
     */
    public void setSequenceNumberGenerator(final SequenceNumberGenerator pGenerator) {
        // Until a generator is set, every create method fails.
        Assert.notNull(pGenerator, "The id-provider is not given.");
        mGenerator = pGenerator;
    }

    /**
     * Sets the system event dictionary to be used.
     * @param pSystemEventDictionary the system event dictionary, may not be null.
     *
     * @deprecated
     * @container.resource
     * @context type="systemevent"
     */
    @Deprecated
    public void setSystemEventDictionary(final SystemEventDictionary pSystemEventDictionary) {
        Assert.notNull(pSystemEventDictionary, "The dictionary may not be null.");
        mSeDictionary = pSystemEventDictionary;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.EventFactory#createRequestEvent(java.lang.String, java.lang.String,
     *      java.lang.String, java.lang.Object[])
     */
    @Override
    public RequestEvent createRequestEvent(final String pOrigin, final String pTarget, final String pOperation,
            final Object... pParameters) {

        // Arguments are evaluated left to right: container, then sequence number, then time. The
        // sequence number is used up even if the event constructor then rejects an argument.
        return new DefaultRequestEvent(mGenerator.getContainer(), mGenerator.nextSequenceNumber(), mTimeGuard
                .currentTime(), pOrigin, pTarget, pOperation, pParameters);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.EventFactory#createResponseEvent(java.lang.String, com.syvetia.icomp.core.event.RequestEvent,
     *      boolean, java.lang.Object[])
     */
    @Override
    public ResponseEvent createResponseEvent(final String pOrigin, final RequestEvent pRequestEvent, final boolean pFailure,
            final Object... pResult) {

        // The response gets its own sequence number and time stamp, separate from those of the
        // request.
        return new DefaultResponseEvent(mGenerator.getContainer(), mGenerator.nextSequenceNumber(), mTimeGuard
                .currentTime(), pOrigin, pRequestEvent, pFailure, pResult);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.EventFactory#createListenerEvent(java.lang.String, java.lang.String,
     *      java.lang.Object[])
     */
    @Override
    public ListenerEvent createListenerEvent(final String pOrigin, final String pEvent, final Object... pParameters) {
        return new DefaultListenerEvent(mGenerator.getContainer(), mGenerator.nextSequenceNumber(), mTimeGuard
                .currentTime(), pOrigin, pEvent, pParameters);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.EventFactory#createPropertiesChangedEvent(java.lang.String, java.util.Set)
     */
    @Override
    public PropertiesChangedEvent createPropertiesChangedEvent(final String pOrigin, final Set<Property<?>> pProperties) {
        return new DefaultPropertiesChangedEvent(mGenerator.getContainer(), mGenerator.nextSequenceNumber(), mTimeGuard
                .currentTime(), pOrigin, pProperties);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.EventFactory#createPropertiesValueEvent(java.lang.String, java.util.Set)
     */
    @Override
    public PropertiesValueEvent createPropertiesValueEvent(final String pOrigin, final Set<Property<?>> pProperties) {
        return new DefaultPropertiesValueEvent(mGenerator.getContainer(), mGenerator.nextSequenceNumber(), mTimeGuard
                .currentTime(), pOrigin, pProperties);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.EventFactory#createPublishPropertiesEvent(java.lang.String, java.lang.String)
     */
    @Override
    public PublishPropertiesEvent createPublishPropertiesEvent(final String pOrigin, final String pTarget) {
        return new DefaultPublishPropertiesEvent(mGenerator.getContainer(), mGenerator.nextSequenceNumber(), mTimeGuard
                .currentTime(), pOrigin, pTarget);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.EventFactory#createSetPropertiesEvent(java.lang.String, java.lang.String,
     *      java.util.Set)
     */
    @Override
    public SetPropertiesEvent createSetPropertiesEvent(final String pOrigin, final String pTarget,
            final Set<Property<?>> pProperties) {
        return new DefaultSetPropertiesEvent(mGenerator.getContainer(), mGenerator.nextSequenceNumber(), mTimeGuard
                .currentTime(), pOrigin, pTarget, pProperties);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.EventFactory#createSystemEvent(java.lang.String, java.lang.String,
     *      java.lang.Object[])
     */
    @Override
    @Deprecated
    public SystemEvent createSystemEvent(final String pOrigin, final String pMnemonic, final Object... pParameters) {
        // Requires setSystemEventDictionary to have been called. Both lookups happen before a
        // sequence number is taken.
        SystemEvent.Level level = mSeDictionary.getLevel(pMnemonic);
        String format = mSeDictionary.getDescriptionFormat(pMnemonic);
        return new DefaultSystemEvent(mGenerator.getContainer(), mGenerator.nextSequenceNumber(), mTimeGuard
                .currentTime(), pOrigin, pMnemonic, level, format, pParameters);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.EventFactory#createTimeEvent(java.lang.String)
     */
    @Override
    public TimeEvent createTimeEvent(final String pOrigin) {
        // The time stamp comes from the time guard, not the system clock.
        return new DefaultTimeEvent(mGenerator.getContainer(), mGenerator
                .nextSequenceNumber(), mTimeGuard.currentTime(), pOrigin);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.EventFactory#createAcquisitionOverEvent(java.lang.String, com.syvetia.icomp.core.event.TimeEvent)
     */
    @Override
    public AcquisitionOverEvent createAcquisitionOverEvent(final String pOrigin, final TimeEvent pTimeEvent) {
        // The new event gets its own sequence number and time, separate from those of pTimeEvent.
        return new DefaultAcquisitionOverEvent(mGenerator.getContainer(), mGenerator.nextSequenceNumber(), mTimeGuard
                .currentTime(), pOrigin, pTimeEvent);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.EventFactory#createExecutableInternalEvent(java.lang.Runnable)
     */
    @Override
    public ExecutableInternalEvent createExecutableInternalEvent(final Runnable pRunnable) {
        // Origin "Unknown" and target "Internal" are fixed. An active event queue runs this event
        // instead of passing it to doProcess.
        return new RunnableInternalEvent(mGenerator.getContainer(), mGenerator.nextSequenceNumber(), mTimeGuard
                .currentTime(), Event.UNKNOWN_ORIGIN, ExecutableInternalEvent.PRIVATE_TARGET, pRunnable);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.syvetia.icomp.core.event.EventFactory#createValueChangedEvent(java.lang.String, java.util.Map)
     */
    @Override
    public ValueChangedEvent createValueChangedEvent(final String pOrigin, final Map<String, Object> pValues) {
        // Like the other create methods, this one takes the container, a new sequence number and
        // the guard's current time.
        return new DefaultValueChangedEvent(mGenerator.getContainer(), mGenerator.nextSequenceNumber(), mTimeGuard
                .currentTime(), pOrigin, pValues);
    }

    /**
     * Gets the system event dictionary used by this factory, <code>null</code> if none was set.
     * @return the system event dictionary.
     * @deprecated
     */
    @Deprecated
    protected SystemEventDictionary getSystemEventDictionary() {
        return mSeDictionary;
    }

    /**
     * Gets the id provider used by this event factory, <code>null</code> if none was set.
     * @return the id provider.
     */
    protected SequenceNumberGenerator getSequenceNumberGenerator() {
        return mGenerator;
    }

    /**
     * Gets the time guard used by this factory. By default it uses {@link TimeGuards#DEFAULT}.
     * @return the time guard.
     */
    protected TimeGuard getTimeGuard() {
        return mTimeGuard;
    }

    /**
     * The time guard to be used.
     * @param pTimeGuard the time guard, may not be null.
     *
     * @context type="orte"
     * @container.resource
     */
    public void setTimeGuard(final TimeGuard pTimeGuard) {
        // A replaced guard affects only events created afterwards.
        Assert.notNull(pTimeGuard, "The time guard may not be null.");
        mTimeGuard = pTimeGuard;
    }

    /**
     * The system event dictionary to be used.
     * @deprecated
     */
    private SystemEventDictionary mSeDictionary;

    /**
     * The id provider for this event factory.
     */
    private SequenceNumberGenerator mGenerator;

    /**
     * The time guard for this event factory.
     */
    private TimeGuard mTimeGuard = TimeGuards.DEFAULT;
}
