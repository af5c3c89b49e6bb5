/*
 * Carries an event name and a parameter array. The short constructor uses the default container,
 * sequence number 0 and the current clock time. The full constructor rejects a null name or array.
 * It then copies the parameters through DefaultRequestEvent.checkParameters, which rejects null
 * elements and replaces plain Dates with FinalDate copies.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Objects;

public class DefaultListenerEvent extends AbstractEvent implements ListenerEvent {
    private final String mEvent;
    private final Object[] mParameters;

    public DefaultListenerEvent(String pOrigin, String pEvent, Object... pParameters) {
        this(DEFAULT_CONTAINER, 0L, System.currentTimeMillis(), pOrigin, pEvent, pParameters);
    }

    public DefaultListenerEvent(String pContainer, long pSequenceNumber, long pTimeStamp, String pOrigin,
                                String pEvent, Object... pParameters) {
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin);
        Assert.notNull(pEvent, "The event name of the listener event may not be null.");
        Assert.notNull(pParameters, "The result of the listener event may not be null.");

        mEvent = pEvent;
        mParameters = DefaultRequestEvent.checkParameters(pParameters);
    }

    @Override
    public final String getType() {
        return EVENT_TYPE;
    }

    @Override
    public String getEvent() {
        return mEvent;
    }

    @Override
    public Object[] getParameters() {
        // Returns a clone, so a caller writing into the returned array cannot change the event's
        // stored parameters.
        return mParameters.clone();
    }

    @Override
    protected void toString(StringBuilder pString) {
        super.toString(pString);
        pString.append(",event=").append(getEvent());
        pString.append(",parameters=").append(Objects.toString(getParameters()));
    }

}
