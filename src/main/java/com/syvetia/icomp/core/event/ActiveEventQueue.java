package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.service.Service;

/**
 * This service receives events which are processed exclusively in one thread.
 */
public interface ActiveEventQueue extends Service, EventReceiver {

    /**
     * Receives the event for processing in exclusive mode.
     * 
     * @param pEvent
     *            the event to be handled exclusively, not <code>null</code>.
     */
    @Override
    void receive(final Event pEvent);
}
