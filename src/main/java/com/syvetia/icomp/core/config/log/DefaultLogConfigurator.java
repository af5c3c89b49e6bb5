package com.syvetia.icomp.core.config.log;

import com.syvetia.icomp.core.launch.LaunchException;
import com.syvetia.icomp.core.launch.Launcher;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.AsyncAppender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.net.SyslogAppender;

/**
 * Adds console and syslog outputs from the properties, then runs any CUSTOM_KEY configurators
 * through the superclass. Those run last and can change this setup.
 */
public class DefaultLogConfigurator extends CustomLogConfigurator {

    // Members
    // --------------------------------------------------------------------------------------------

    /**
     * The format used for the Log4J pattern layout.
     */
    public static final String FORMAT = "%d{ISO8601} [%5p] {%15t} (%c) - %m%n";
    
    /**
     * The property for whether to write to stdout.
     */
    public static final String STDOUT_PROPERTY = "icomp.log.stdout";

    /**
     * The property for whether to write to syslog.
     */
    public static final String SYSLOG_PROPERTY = "icomp.log.syslog";
    
    /**
     * The property for the syslog host.
     */
    public static final String SYSLOG_HOST_PROPERTY = "icomp.log.syslog.host";
    
    /**
     * The property for the syslog facility.
     */
    public static final String SYSLOG_FACILITY_PROPERTY = "icomp.log.syslog.facility";
    
    /**
     * The property for the logging level.
     */
    public static final String LEVEL_PROPERTY = "icomp.log.level";
    
    /**
     * The property prefix for log4j categories.
     */
    public static final String CATEGORY_PROPERTY = "log4j.category.";

    // Public Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Configure the logging framework with the default configurator.
     * @param pLauncher The launcher configuring the logger.
     * @throws LaunchException when the configuration could not be finished successfully.
     */
    @Override
    public void configure(Launcher pLauncher) throws LaunchException {
        Properties p = pLauncher.getContainerProperties();
        
        // Both outputs sit behind one AsyncAppender, so logging calls do not wait on console or
        // network output. Because it is non-blocking, events are discarded rather than blocking
        // the caller when its buffer is full.
        AsyncAppender async = new AsyncAppender();
        async.setName("async");
        async.setBlocking(false);

        // Only the exact string "true" enables the output. "TRUE" or "yes" leave it off.
        if ("true".equals(p.getProperty(STDOUT_PROPERTY))) {
            pLauncher.debug("Configuring console logger.");

            ConsoleAppender app = new ConsoleAppender();
            app.setName("console");
            app.setLayout(new PatternLayout(FORMAT));
            app.setTarget("System.out");
            app.activateOptions();
            
            async.addAppender(app);
        }
        
        if ("true".equals(p.getProperty(SYSLOG_PROPERTY))) {
            String host = p.getProperty(SYSLOG_HOST_PROPERTY);
            String facility = p.getProperty(SYSLOG_FACILITY_PROPERTY);
            pLauncher.debug("Configuring syslog logger to '%s' (default localhost) with facility '%s' (default local3)." , host, facility);

            SyslogAppender app = new SyslogAppender();
            app.setName("syslog");
            app.setLayout(new PatternLayout(FORMAT));
            // Without a facility LOCAL3 is used, and without a host localhost is used, matching
            // the defaults named in the debug message.
            app.setFacility(facility == null ? "LOCAL3" : facility);
            app.setSyslogHost(host == null ? "localhost" : host);
            app.activateOptions();

            async.addAppender(app);
        }
        
        Logger root = LogManager.getRootLogger();
        // The async appender is attached even when neither output is enabled. In that case it
        // forwards to no appender.
        root.addAppender(async);
        // An unset or unrecognized level falls back to WARN.
        root.setLevel(Level.toLevel(p.getProperty(LEVEL_PROPERTY), Level.WARN));

        // Runs after the root level is set, so a listed category keeps its own level whatever the
        // root level is.
        configureLoggers(p);
        
        // Proceed with the custom log configurators
        super.configure(pLauncher);
    }

    // Public Static Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Configure specific loggers.
     * @param pProperties The properties to configure.
     */
    public static void configureLoggers(Properties pProperties) {
        // Scans every property name, including those from defaults. For example, key
        // "log4j.category.com.foo" with value "ERROR" sets logger "com.foo" to ERROR.
        Enumeration<?> e = pProperties.propertyNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            if (name.startsWith(CATEGORY_PROPERTY)) {
                // Get the name of the category being configured
                String n = name.substring(CATEGORY_PROPERTY.length());
                // Parse the level and update the logger
                Level level = Level.toLevel(pProperties.getProperty(name));
                // toLevel without a default gives DEBUG for an unrecognized value, unlike the WARN
                // fallback used for the root.
                LogManager.getLogger(n).setLevel(level);
            }
        }
    }
}
