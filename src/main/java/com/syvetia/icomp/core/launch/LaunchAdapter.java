/*
 * Gives both listener callbacks empty bodies, so subclasses override only the events they need.
 */
package com.syvetia.icomp.core.launch;

import java.util.Properties;

public abstract class LaunchAdapter implements LaunchListener {
    public void containerStarting(Properties pProperties) {
    }

    public void containerStarted(Properties pProperties) {
    }
}
