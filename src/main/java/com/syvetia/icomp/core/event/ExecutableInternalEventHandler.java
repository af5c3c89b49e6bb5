/*
 * Runs executable internal events by calling execute directly inside receive. Failures from
 * execute are logged as errors instead of being thrown, and any other event type is logged as a
 * warning and ignored.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Logger;

public class ExecutableInternalEventHandler implements EventReceiver {
    protected static final Logger LOGGER = Logger.getLogger();

    @Override
    public void receive(Event pEvent) {
        if (pEvent instanceof ExecutableInternalEvent) {
            ExecutableInternalEvent event = (ExecutableInternalEvent) pEvent;
            try {
                event.execute();
            } catch (Exception e) {
                LOGGER.error("Cannot execute %s.", e, event);
            }
        } else {
            LOGGER.warn("Not an executable internal event, ignoring [%s].", pEvent);
        }
    }
}
