package com.syvetia.icomp.core.event;

import java.util.Locale;

/**
 * Interface used to get the description information for a
 * system event actualy message. A
 * {@link com.syvetia.icomp.core.event.SystemEvent} has a
 * {@link com.syvetia.icomp.core.event.SystemEvent#getMnemonic()} method
 * which returns the mnemonic value, and a {@link com.syvetia.icomp.core.event.SystemEvent#getParameters()}
 * method, which contains parameters that matches a format containing
 * zero or more parameters.
 */
@Deprecated
public interface SystemEventDictionary {
    /**
     * Returns the level of the event associated with the mnemonic.
     * 
     * @param pMnemonic the mnemonic
     * @return the level
     * @throws IllegalArgumentException if the mnemonic does not exist in the
     *             dictionary.
     */
    SystemEvent.Level getLevel(String pMnemonic);

    /**
     * Returns the description format for the mnemonic.
     * 
     * @param pMnemonic the mnemonic
     * @return the description
     * @throws IllegalArgumentException if the mnemonic does not exist in the
     *             dictionary.
     */
    String getDescriptionFormat(String pMnemonic);

    /**
     * Returns the preferred locale for this dictionary.
     * 
     * @return the locale
     */
    Locale getLocale();
}
