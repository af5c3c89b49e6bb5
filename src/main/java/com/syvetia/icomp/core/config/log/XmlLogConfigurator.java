package com.syvetia.icomp.core.config.log;

import com.syvetia.icomp.core.launch.LaunchConfigurator;
import com.syvetia.icomp.core.launch.LaunchException;
import com.syvetia.icomp.core.launch.Launcher;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.xml.DOMConfigurator;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;

public class XmlLogConfigurator implements LaunchConfigurator {

    // Members
    // --------------------------------------------------------------------------------------------
    /**
     * The property holding the log4j XML file.
     */
    public static final String XML_KEY = "icomp.log.xml";

    // Public Methods
    // --------------------------------------------------------------------------------------------
    /**
     * Configure the logging framework using the Log4J XML configuration passed as properties.
     * @param pLauncher The launcher configuring the logger.
     * @throws LaunchException when the configuration could not be finished successfully.
     */
    @Override
    public void configure(Launcher pLauncher) throws LaunchException {
        
        Properties p = pLauncher.getContainerProperties();

        String xml = p.getProperty(XML_KEY);
        // Without XML_KEY, the file name is derived by Launcher.getRelatedFile from the container
        // file and the "-log4j.xml" suffix.
        if (xml == null) {
            xml = Launcher.getRelatedFile(pLauncher.getContainerFile(), "-log4j.xml");
        }

        ClassLoader loader = pLauncher.getClassLoader();
        // Resolved by Spring's DefaultResourceLoader with the launcher class loader. URLs and
        // "classpath:" locations work, and a plain path is looked up on the class path.
        Resource f = new DefaultResourceLoader(loader).getResource(xml);

        // Checked before configuring, so a missing file fails the launch with the location in the
        // message.
        if (!f.exists()) {
            throw new LaunchException("Log4J XML configuration file '" + xml + "' does not exist.");
        }

        try {
            pLauncher.debug("Configuring Log4J from XML file '%s'." , f.getURL());

            // An IOException from getURL is reported as a LaunchException naming the location; the
            // original exception is not attached.
            DOMConfigurator.configure(f.getURL());
        } catch (IOException e) {
            throw new LaunchException("Log4J configuration '" + xml + "' is not valid.");
        }
    }
}
