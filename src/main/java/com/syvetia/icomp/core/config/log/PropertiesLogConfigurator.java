package com.syvetia.icomp.core.config.log;

import com.syvetia.icomp.core.launch.LaunchConfigurator;
import com.syvetia.icomp.core.launch.Launcher;

import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/**
 * Hands every container property to log4j. Only keys in log4j's property syntax, such as
 * log4j.rootLogger, have an effect.
 */
public class PropertiesLogConfigurator implements LaunchConfigurator {

    // Public Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Configure the logging framework with the properties passed in the properties of the 
     * container.
     * @param pLauncher The launcher configuring the logger.
     */
    @Override
    public void configure(Launcher pLauncher) {
        Properties p = pLauncher.getContainerProperties();
        pLauncher.debug("Configuring Log4J from properties.");
        PropertyConfigurator.configure(p);
    }
}
