package com.syvetia.icomp.core.launch;

import com.syvetia.icomp.core.config.PropertiesLoader;
import com.syvetia.icomp.core.config.log.LogConfigurator;
import com.syvetia.icomp.core.container.ContainerImpl;
import com.syvetia.icomp.core.util.CLineParser;
import com.syvetia.icomp.core.util.DebugAble;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.util.ClassUtils;

/**
 * Starts the container described by a Spring bean XML file. The container properties are the
 * system properties, the -D overrides and the file's related ".properties" file, in that order of
 * precedence; they set log4j up and fill the ${...} placeholders of the XML.
 * <pre>
 * Launcher [--debug|-d] [-Dname=value ...] container.xml
 * </pre>
 * The container runs until it stops: on a "stop" request event or when the JVM shuts down
 * (Ctrl-C).
 */
public class Launcher extends DebugAble {

    // Members
    // --------------------------------------------------------------------------------------------

    /**
     * The suffix of the properties file related to the container file.
     */
    public static final String PROPERTIES_SUFFIX = ".properties";

    private static final String USAGE = "Usage: Launcher [--debug|-d] [-Dname=value ...] <container file>";

    private final String mContainerFile;

    private final Properties mContainerProperties;

    private final ClassLoader mClassLoader = ClassUtils.getDefaultClassLoader();

    private final List<LaunchListener> mListeners = new ArrayList<LaunchListener>();

    private DefaultListableBeanFactory mBeanFactory;

    private ContainerImpl mContainer;

    // Constructor
    // --------------------------------------------------------------------------------------------

    /**
     * @param pContainerFile The location of the container's bean XML file (a class path location,
     *        or a URL such as "file:conf/ct.xml").
     * @param pProperties The initial container properties; they take precedence over the file's.
     */
    public Launcher(String pContainerFile, Properties pProperties) {
        mContainerFile = pContainerFile;
        mContainerProperties = pProperties;
    }

    // Public Methods
    // --------------------------------------------------------------------------------------------

    public String getContainerFile() {
        return mContainerFile;
    }

    public Properties getContainerProperties() {
        return mContainerProperties;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public void addLaunchListener(LaunchListener pListener) {
        mListeners.add(pListener);
    }

    /**
     * Load the container properties, set log4j up, build the beans and start the container.
     * @throws LaunchException when any step fails or the container did not start.
     */
    public void start() throws LaunchException {
        DefaultResourceLoader rl = new DefaultResourceLoader(mClassLoader);
        Resource ct = rl.getResource(mContainerFile);
        if (!ct.exists()) {
            throw new LaunchException("Container file '" + mContainerFile + "' does not exist.");
        }

        String props = getRelatedFile(mContainerFile, PROPERTIES_SUFFIX);
        if (rl.getResource(props).exists()) {
            PropertiesLoader loader = new PropertiesLoader(mContainerProperties);
            loader.setDebugOutput(getDebugOutput());
            try {
                mContainerProperties.putAll(loader.load(props, mClassLoader).getProperties());
            } catch (IOException e) {
                throw new LaunchException("Container properties '" + props + "' could not be read.", e);
            }
        }

        new LogConfigurator().configure(this);

        for (LaunchListener l : mListeners) l.containerStarting(mContainerProperties);

        debug("Loading container file '%s'.", mContainerFile);
        try {
            mBeanFactory = new DefaultListableBeanFactory();
            mBeanFactory.setBeanClassLoader(mClassLoader);
            new XmlBeanDefinitionReader(mBeanFactory).loadBeanDefinitions(ct);

            PropertyPlaceholderConfigurer placeholders = new PropertyPlaceholderConfigurer();
            placeholders.setProperties(mContainerProperties);
            placeholders.postProcessBeanFactory(mBeanFactory);
            // A plain bean factory does not run the post-processors of the XML itself.
            for (String name : mBeanFactory.getBeanNamesForType(BeanFactoryPostProcessor.class, true, false)) {
                mBeanFactory.getBean(name, BeanFactoryPostProcessor.class).postProcessBeanFactory(mBeanFactory);
            }
            mBeanFactory.preInstantiateSingletons();
            mContainer = mBeanFactory.getBean(ContainerImpl.class);
        } catch (BeansException e) {
            throw new LaunchException("Container file '" + mContainerFile + "' could not be loaded.", e);
        }

        mContainer.start();
        // A failed start is only reported to the container's exception handler.
        if (!mContainer.isStarted()) {
            mBeanFactory.destroySingletons();
            throw new LaunchException("Container '" + mContainer.getName() + "' could not be started.");
        }

        for (LaunchListener l : mListeners) l.containerStarted(mContainerProperties);
    }

    /**
     * Wait for the container to stop, then destroy its beans.
     */
    public void join() {
        mContainer.join();
        mBeanFactory.destroySingletons();
    }

    // Public Static Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Create an instance of a class through its no-argument constructor.
     * @param pClass The class name; surrounding blanks are ignored.
     * @param pType The type the class must have.
     * @return The new instance.
     * @throws LaunchException when the class is unknown, has another type or cannot be created.
     */
    public static <T> T createInstanceOf(String pClass, Class<T> pType) throws LaunchException {
        String name = pClass.trim();
        try {
            Class<?> c = ClassUtils.forName(name, ClassUtils.getDefaultClassLoader());
            if (!pType.isAssignableFrom(c)) {
                throw new LaunchException("Class '" + name + "' is not a " + pType.getName() + ".");
            }
            return pType.cast(c.getConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            throw new LaunchException("Class '" + name + "' is unknown.", e);
        } catch (ReflectiveOperationException e) {
            throw new LaunchException("Class '" + name + "' could not be instantiated.", e);
        } catch (LinkageError e) {
            throw new LaunchException("Class '" + name + "' could not be loaded.", e);
        }
    }

    /**
     * Get the file related to another by replacing its extension with a suffix, e.g. "conf/ct.xml"
     * and "-log4j.xml" give "conf/ct-log4j.xml". A file without extension gets the suffix appended.
     * @param pFile The file, possibly with a prefix such as "classpath:".
     * @param pSuffix The suffix.
     * @return The related file.
     */
    public static String getRelatedFile(String pFile, String pSuffix) {
        int dot = pFile.lastIndexOf('.');
        if (dot <= Math.max(pFile.lastIndexOf('/'), pFile.lastIndexOf(':'))) {
            dot = pFile.length();
        }
        return pFile.substring(0, dot) + pSuffix;
    }

    /**
     * Start a container and wait for it to stop. Exits with 0 once it stopped by itself, 1 when it
     * did not start and 2 on wrong arguments; Ctrl-C or SIGTERM stops it, the JVM then exiting with
     * 130 or 143.
     * @param pArgs [--debug|-d] [-Dname=value ...] container-file
     */
    public static void main(String... pArgs) {
        CLineParser parser = new CLineParser(pArgs);
        boolean debug = parser.getSwitchArgument("debug", 'd', true, false);
        Properties props = new Properties();
        props.putAll(System.getProperties());
        for (String d : parser.getArguments("define", 'D', true)) {
            int i = d.indexOf('=');
            props.setProperty(i < 0 ? d : d.substring(0, i), i < 0 ? "" : d.substring(i + 1));
        }
        String file = parser.getArgument(true);
        if (file == null || parser.hasMoreArguments()) {
            System.err.println(USAGE);
            System.exit(2);
        }

        Launcher launcher = new Launcher(file, props);
        if (debug) {
            launcher.setDebugOutput(System.out);
            launcher.addLaunchListener(new PropertySpy(launcher.getDebugOutput()));
        }
        try {
            launcher.start();
        } catch (LaunchException e) {
            System.err.println(e.getMessage());
            if (e.getCause() != null) e.getCause().printStackTrace();
            System.exit(1);
        }
        launcher.join();
        System.exit(0);
    }
}
