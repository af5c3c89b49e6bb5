package com.syvetia.icomp.core.config.log;

import com.syvetia.icomp.core.launch.LaunchConfigurator;
import com.syvetia.icomp.core.launch.LaunchException;
import com.syvetia.icomp.core.launch.Launcher;
import com.syvetia.icomp.core.util.Strings;

import java.util.Properties;

/**
 * Runs the configurators named in the comma-separated CUSTOM_KEY property, in list order. When the
 * property is absent, nothing is configured here.
 */
public class CustomLogConfigurator implements LaunchConfigurator {

    // Members
    // --------------------------------------------------------------------------------------------

    /**
     * The property storing custom log configurators.
     */
    public static final String CUSTOM_KEY = "icomp.log.custom";

    // Public Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Configure the logging framework with any custom configurators in the container properties.
     * @param pLauncher The launcher configuring the logger.
     * @throws LaunchException when the configuration could not be finished successfully.
     */
    @Override
    public void configure(Launcher pLauncher) throws LaunchException {
        Properties p = pLauncher.getContainerProperties();

        String logs = p.getProperty(CUSTOM_KEY);
        if (logs != null) {
            String[] ls = Strings.split(',', logs);
            for (String l : ls) {
                pLauncher.debug("Calling log configurator '%s'.", l);
                // Each entry must name a LaunchConfigurator. An exception from any entry
                // propagates, and the entries after it are not run.
                LaunchConfigurator c = Launcher.createInstanceOf(l, LaunchConfigurator.class);
                c.configure(pLauncher);
            }
        }
    }
}
