/*
 * Point-to-point event that names an operation and its parameters. The constructors check that the
 * operation and the array are not null, then run the parameters through checkParameters. That
 * package-level helper is also used by the listener, response and system events to copy and clean
 * their arrays. The getters are final, and the parameter getter returns a fresh clone on each
 * call.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.FinalDate;
import com.syvetia.icomp.core.util.Objects;

import java.util.Date;

public class DefaultRequestEvent extends AbstractPointToPointEvent implements RequestEvent {
    private final String mOperation;
    private final Object[] mParameters;

    public DefaultRequestEvent(String pOrigin, String pTarget, String pOperation, Object... pParameters) {
        this(DEFAULT_CONTAINER, 0L, System.currentTimeMillis(), pOrigin, pTarget, pOperation, pParameters);
    }

    public DefaultRequestEvent(String pContainer, long pSequenceNumber, long pTimeStamp, String pOrigin,
                               String pTarget, String pOperation, Object... pParameters) {
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin, pTarget);
        Assert.notNull(pOperation, "The operation of the request may not be null.");
        Assert.notNull(pParameters, "The parameters of the request may not be null.");

        mOperation = pOperation;
        mParameters = checkParameters(pParameters);
    }

    /**
     * Returns a shallow copy and rejects any null element; e.g. {"a", new Date(5)} becomes {"a",
     * FinalDate(5)}, while the caller's array still holds its original Date.
     */
    static Object[] checkParameters(Object[] pParameters) {
        Object[] ps = pParameters.clone();
        for (int i = 0; i < ps.length; i++) {
            Assert.notNull(ps[i], "No parameter may be null.");
            // A Date that is not already a FinalDate is replaced by a FinalDate with the same
            // millisecond value, which detaches the event from the caller's Date object that
            // setTime could still change.
            if (ps[i] instanceof Date && !(ps[i] instanceof FinalDate)) {
                ps[i] = new FinalDate(((Date) ps[i]).getTime());
            }
        }
        return ps;
    }

    @Override
    public final String getType() {
        return EVENT_TYPE;
    }

    @Override
    public final String getOperation() {
        return mOperation;
    }

    @Override
    public final Object[] getParameters() {
        return mParameters.clone();
    }

    @Override
    protected void toString(StringBuilder pString) {
        super.toString(pString);
        pString.append(",operation=").append(getOperation());
        pString.append(",parameters=").append(Objects.toString(getParameters()));
    }

}
