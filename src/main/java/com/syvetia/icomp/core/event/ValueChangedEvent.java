package com.syvetia.icomp.core.event;

import java.util.Map;

/**
 * This event will be sent to notify a change of a value from Map<String, Object>.
 */
public interface ValueChangedEvent extends NotificationEvent {
    /**
     * EVENT_TYPE.
     */
    String EVENT_TYPE = "ValueChangedEvent";

    /**
     * Returns the changed values by name.
     *
     * @return the values
     */
    Map<String,Object> getValues();

}
