package com.syvetia.icomp.core.config;

import java.util.Properties;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.beans.factory.support.AbstractBeanFactory;

/**
 * Bean to load a properties list.<p>
 * <em>Note:</em> The Properties are merged from different sources, all of
 * them are master. That means an already defined property is kept regardless
 * to where it comes from.
 */
public class PropertiesFactoryBean extends AbstractFactoryBean<Properties> {


	private boolean mUseSystemProperties;
	private String mLocation;
	private Properties mProperties;

	/**
	 * Set the location of the properties file to load.
	 * @param pLocation the location to load.
	 */
	public synchronized void setLocation(String pLocation) {
		mLocation = pLocation;
		mProperties = null;
	}

	/**
	 * @param pSystemProperties system properties are merged into final result if
	 * it is set to <code>true</code>.
	 */
	public synchronized void setUseSystemProperties(boolean pSystemProperties) {
		if (mUseSystemProperties  != pSystemProperties) {
			mUseSystemProperties = pSystemProperties;
			mProperties = null;
		}
	}

	@Override
	protected synchronized Properties createInstance() throws Exception {
		// The result is cached until a setter changes the inputs; setters and this method share
		// the same lock.
		if (mProperties == null) {
			mProperties = new Properties();
			
			// System properties go in first, and the loader keeps values already defined, so they
			// override those from the file.
			if (mUseSystemProperties) mProperties.putAll(System.getProperties());
			if (mLocation != null) {
				PropertiesLoader loader = new PropertiesLoader(mProperties);
				BeanFactory bf = getBeanFactory();
				// Outside an AbstractBeanFactory a null class loader is handed to the resource
				// loader.
				ClassLoader cl = (bf instanceof AbstractBeanFactory) ? ((AbstractBeanFactory)bf).getBeanClassLoader() : null;
				loader.load(mLocation, cl);
				mProperties = loader.getProperties();
			}
		}
		return mProperties;
	}

	@Override
	public Class<?> getObjectType() {
		return Properties.class;
	}


}
