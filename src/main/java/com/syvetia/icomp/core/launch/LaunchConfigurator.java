/*
 * A single hook that configures the given launcher and may fail with a launch exception.
 */
package com.syvetia.icomp.core.launch;

public interface LaunchConfigurator {
    void configure(Launcher pLauncher) throws LaunchException;
}
