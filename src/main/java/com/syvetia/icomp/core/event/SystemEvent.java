package com.syvetia.icomp.core.event;

/**
 * An event containing a mnemonic that references an entry in the
 * {@link com.syvetia.icomp.core.event.SystemEventDictionary}.
 */
@Deprecated
public interface SystemEvent extends NotificationEvent {
    /**
     * EVENT_TYPE.
     */
    String EVENT_TYPE = "SystemEvent";

    /**
     * Returns the value of the type field. This holds a value that
     * further distinguishes one {@link com.syvetia.icomp.core.event.SystemEvent}
     * from another. This field should contain a value from the {@link com.syvetia.icomp.core.FieldType}
     * enumeration.
     * 
     * @return the type
     */
    String getType();

    /**
     * Returns the level of the event.
     * 
     * @return the level of the event
     */
    Level getLevel();

    /**
     * Returns the mnenomic for this system event.
     * 
     * @return the mnemonic
     */
    String getMnemonic();

    /**
     * Returns the parameters for this system event.
     * 
     * @return the parameters
     */
    Object[] getParameters();

    /**
     * This returns a human-readable description that is built by using the
     * formatter and the parameters given the mnemonic in
     * {@link SystemEventDictionary#getDescriptionFormat(String)}.
     * 
     * @return the description
     */
    String getDescription();

    /**
     * SystemEvents are of one type listed in this enumeration.
     */
    enum Level {
        /**
         * General logging.
         */
        INFO,

        /**
         * Warning logging.
         */
        WARNING,

        /**
         * Serious error.
         */
        ERROR
    };
}
