package com.syvetia.icomp.core.config.log;

import com.syvetia.icomp.core.launch.LaunchConfigurator;
import com.syvetia.icomp.core.launch.Launcher;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Console-only setup that LogConfigurator falls back to. It honours LEVEL_PROPERTY and the
 * log4j.category.* overrides, but ignores the stdout and syslog switches.
 */
public class DebugLogConfigurator implements LaunchConfigurator {

    // Members
    // --------------------------------------------------------------------------------------------

    /**
     * The format used for the Log4J pattern layout.
     */
    public static final String FORMAT = "%d{ISO8601} [%5p] {%15t} (%c) - %m%n";
    
    /**
     * The property for the logging level.
     */
    public static final String LEVEL_PROPERTY = "icomp.log.level";

    // Public Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Configure the logging framework to use stdout only.
     * @param pLauncher The launcher configuring the logger.
     */
    @Override
    public void configure(Launcher pLauncher) {
        pLauncher.debug("Configuring logger with a console only output.");
        
        ConsoleAppender app = new ConsoleAppender();
        app.setName("console");
        app.setLayout(new PatternLayout(FORMAT));
        app.setTarget("System.out");
        // Must follow setLayout and setTarget, so the appender opens System.out with that layout.
        app.activateOptions();
        
        Logger root = LogManager.getRootLogger();
        root.addAppender(app);
        // A missing or unrecognized level falls back to WARN. For example, "debug" gives DEBUG but
        // "verbose" gives WARN.
        root.setLevel(Level.toLevel(pLauncher.getContainerProperties().getProperty(LEVEL_PROPERTY), Level.WARN));

        // Configure the levels of specific loggers
        DefaultLogConfigurator.configureLoggers(pLauncher.getContainerProperties()); 
    }
}
