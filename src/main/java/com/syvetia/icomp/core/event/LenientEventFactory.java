package com.syvetia.icomp.core.event;

import java.util.Arrays;

/**
 * This implementation differs from {@link com.syvetia.icomp.core.event.DefaultEventFactory}
 * in that it will not throw an {@link IllegalArgumentException} when the mnemonic
 * of a system event is unknown to the {@link com.syvetia.icomp.core.event.SystemEventDictionary};
 * an error-level "UNKNOWN EVENT" system event is created instead.
 */
@Deprecated
public class LenientEventFactory extends DefaultEventFactory {
    /** {@inheritDoc} */
    @Override
    public SystemEvent createSystemEvent(final String pOrigin, final String pMnemonic, final Object... pParameters) {
        SystemEvent.Level level = null;
        String format = null;
        Object[] parameters = null;
        // Both lookups share one try block. If either throws, the whole fallback is used, so level
        // and format always come from the same source.
        try {
            level = getSystemEventDictionary().getLevel(pMnemonic);
            format = getSystemEventDictionary().getDescriptionFormat(pMnemonic);
            parameters = pParameters;
        } catch (final IllegalArgumentException e) {
            level = SystemEvent.Level.ERROR;
            format = "UNKNOWN EVENT: %s %s";
            // Two strings fill the two %s: the mnemonic and the original arguments, e.g. "[1, x]".
            parameters = new String[] { pMnemonic, Arrays.toString(pParameters), };
        }

        // The sequence number is only drawn after the dictionary lookup has settled.
        final SequenceNumberGenerator gen = getSequenceNumberGenerator();
        return new DefaultSystemEvent(gen.getContainer(), gen.nextSequenceNumber(), getTimeGuard().currentTime(),
                pOrigin, pMnemonic, level, format, parameters);
    }
}
