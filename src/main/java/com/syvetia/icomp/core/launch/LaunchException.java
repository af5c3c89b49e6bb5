/*
 * Checked exception for launch failures, built from a message alone or from a message plus an
 * underlying cause.
 */
package com.syvetia.icomp.core.launch;

public class LaunchException extends Exception {
    public LaunchException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    public LaunchException(String pMessage) {
        super(pMessage);
    }
}
