package com.syvetia.icomp.core.config.log;

import com.syvetia.icomp.core.launch.LaunchConfigurator;
import com.syvetia.icomp.core.launch.LaunchException;
import com.syvetia.icomp.core.launch.Launcher;

import java.util.Properties;

/**
 * Selects the setup from TYPE_KEY. "default" and "custom" pick those configurators; anything else,
 * including no value, picks the console-only debug one.
 */
public class LogConfigurator implements LaunchConfigurator {

    // Members
    // --------------------------------------------------------------------------------------------

    /**
     * The property storing the log type.
     */
    public static final String TYPE_KEY = "icomp.log.type";
    
    // Public Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Configure the logging framework with the configurator matching the configured log type.
     * @param pLauncher The launcher configuring the logger.
     * @throws LaunchException when the configuration could not be finished successfully.
     */
    @Override
    public void configure(Launcher pLauncher) throws LaunchException {
        Properties p = pLauncher.getContainerProperties();
        String type = p.getProperty(TYPE_KEY);
        
        pLauncher.debug("Configuring logger in '%s' mode.", type);
        
        // Matching is exact and case-sensitive, so "Default" falls through to debug mode. The
        // properties and XML configurators are reached by listing them under CUSTOM_KEY with type
        // "custom".
        if ("default".equals(type)) {
            new DefaultLogConfigurator().configure(pLauncher);
        } else if ("custom".equals(type)) {
            new CustomLogConfigurator().configure(pLauncher);
        } else {
            // The debug one is used as the last fallback when no type is configured or the 
            // configured type is not recognized.
            pLauncher.debug("Configuring logger in 'debug' mode.");
            new DebugLogConfigurator().configure(pLauncher);
        }
    }
}
