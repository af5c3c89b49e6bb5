/*
 * Logs each event it receives, whether it acts as bus, router or receiver. Each role has its own
 * default prefix, and a configured message replaces the prefix for all three roles. The level
 * starts as DEBUG, and setLevel parses a level name.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;

import org.apache.log4j.Level;

public class EventLogger implements EventReceiver, EventRouter, EventBus {
    protected static final Logger LOGGER = Logger.getLogger();

    private Level mLevel = Level.DEBUG;
    /**
     * Whether the logger accepts the level is checked only here and in setLevel, not for each
     * event. A later change to the logger configuration is not picked up until setLevel runs
     * again.
     */
    private boolean mEnabled = LOGGER.getInternalLogger().isEnabledFor(mLevel);
    private String mMessage;

    public void setLevel(String pLevel) {
        Assert.notNull(pLevel, "The level may not be null.");
        // log4j maps a name it does not recognize to DEBUG.
        mLevel = Level.toLevel(pLevel);
        mEnabled = LOGGER.getInternalLogger().isEnabledFor(mLevel);
    }

    public void setMessage(String pMessage) {
        mMessage = pMessage;
    }

    @Override
    public void publish(Event pEvent) {
        if (mEnabled) {
            String msg = mMessage == null ? "Event published: " : mMessage;
            LOGGER.getInternalLogger().log(mLevel, msg + pEvent);
        }
    }

    @Override
    public void route(Event pEvent) {
        if (mEnabled) {
            String msg = mMessage == null ? "Event routed: " : mMessage;
            LOGGER.getInternalLogger().log(mLevel, msg + pEvent);
        }
    }

    @Override
    public void receive(Event pEvent) {
        if (mEnabled) {
            String msg = mMessage == null ? "Event received: " : mMessage;
            LOGGER.getInternalLogger().log(mLevel, msg + pEvent);
        }
    }

}
