/*
 * Answers a request by holding the originating RequestEvent, a failure flag and a result array.
 * The short constructor fills in the default container, sequence number 0 and the current time.
 * The full constructor rejects a null request or a null result array. It cleans the results with
 * DefaultRequestEvent.checkParameters, so results follow the same no-null, Date-to-FinalDate rule
 * as request parameters.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Objects;

public class DefaultResponseEvent extends AbstractEvent implements ResponseEvent {
    private final RequestEvent mRequest;
    private final boolean mFailure;
    private final Object[] mResult;

    public DefaultResponseEvent(String pOrigin, RequestEvent pRequestEvent, boolean pFailure, Object... pResult) {
        this(DEFAULT_CONTAINER, 0L, System.currentTimeMillis(), pOrigin, pRequestEvent, pFailure,
                pResult);
    }

    public DefaultResponseEvent(String pContainer, long pSequenceNumber, long pTimeStamp, String pOrigin,
                                RequestEvent pRequestEvent, boolean pFailure, Object... pResult) {
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin);
        Assert.notNull(pRequestEvent, "The request of the response may not be null.");
        Assert.notNull(pResult, "The result of the response may not be null.");

        mRequest = pRequestEvent;
        mFailure = pFailure;
        // An empty result array passes, while any null element makes Assert.notNull fail.
        mResult = DefaultRequestEvent.checkParameters(pResult);
    }

    @Override
    public final String getType() {
        return EVENT_TYPE;
    }

    @Override
    public RequestEvent getRequestEvent() {
        return mRequest;
    }

    @Override
    public boolean isFailure() {
        return mFailure;
    }

    @Override
    public Object[] getResult() {
        return mResult.clone();
    }

    @Override
    protected void toString(StringBuilder pString) {
        super.toString(pString);
        // Appends the whole toString of the request, so this output grows with the request's
        // parameters.
        pString.append(",request=").append(getRequestEvent());
        pString.append(",failure=").append(mFailure);
        pString.append(",result=").append(Objects.toString(getResult()));
    }

}
