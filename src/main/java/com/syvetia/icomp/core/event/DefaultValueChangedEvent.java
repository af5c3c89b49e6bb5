/*
 * Carries a string-keyed map of values. The only constructor copies the given map into the field's
 * HashMap and replaces Date values with FinalDate copies. It then wraps that map as unmodifiable,
 * and getValues returns this view.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.FinalDate;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DefaultValueChangedEvent extends AbstractEvent implements ValueChangedEvent {

    public DefaultValueChangedEvent(String pContainer, long pSequenceNumber, long pTimeStamp, String pOrigin, Map<String, Object> pValues) {
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin);
        Assert.notNull(pValues, "Values cannot be null");
        setValues(pValues);
    }

    /**
     * Must run only once, from the constructor. The field initializer at the bottom has already
     * created the HashMap, because initializers run before the constructor body, and after the
     * wrap a second putAll would throw UnsupportedOperationException.
     */
    private void setValues(Map<String, Object> pValues) {
        mMap.putAll(pValues);
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            if (entry.getValue() instanceof Date) {
                // Calling setValue during iteration is allowed because no key is added or removed.
                // Null values, unlike elements of the parameter arrays, are kept.
                entry.setValue(new FinalDate(((Date) entry.getValue()).getTime()));
            }
        }
        mMap = Collections.unmodifiableMap(mMap);
    }

    @Override
    public String getType() {
        return EVENT_TYPE;
    }

    @Override
    public Map<String, Object> getValues() {
        return mMap;
    }

    @Override
    protected void toString(StringBuilder pString) {
        super.toString(pString);
        pString.append(",values=").append(getValues());
    }

    private Map<String, Object> mMap = new HashMap<>();
}
