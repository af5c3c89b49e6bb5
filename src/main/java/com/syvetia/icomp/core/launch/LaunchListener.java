/*
 * Callbacks that receive properties when a container is starting and after it has started.
 */
package com.syvetia.icomp.core.launch;

import java.util.Properties;

public interface LaunchListener {
    void containerStarting(Properties pProperties);

    void containerStarted(Properties pProperties);
}
