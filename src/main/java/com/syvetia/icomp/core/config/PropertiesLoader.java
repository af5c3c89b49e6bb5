/*
 * Loads properties files into one accumulated Properties object, following include lists and
 * resolving ${prop:name} references. Each file is first resolved on its own: references expand
 * against that file's entries, values already held by the loader take precedence, and cycles
 * between names are rejected. The resolved entries are then merged in without replacing existing
 * keys, so initial properties and earlier files win over later ones. Includes are loaded
 * depth-first after the file's own entries, and a stack of resource descriptions rejects include
 * cycles.
 */
package com.syvetia.icomp.core.config;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.DebugAble;
import com.syvetia.icomp.core.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;

public class PropertiesLoader extends DebugAble {

	private static final String PROPERTY_PREFIX = "${prop:";
	private static final String PROPERTY_SUFFIX = "}";

	private Properties mProperties;

	public PropertiesLoader() {
		this(null);
	}

	public PropertiesLoader(Properties pInitialProperties) {
		mProperties = new Properties();
		if (pInitialProperties != null) mProperties.putAll(pInitialProperties);
	}

	
	public PropertiesLoader load(String pFile) throws IOException {
		return load(pFile, null);
	}

	public PropertiesLoader load(String pFile, ClassLoader pClassLoader) throws IOException {
		DefaultResourceLoader rl = new DefaultResourceLoader(pClassLoader);
		Set<String> stack = new HashSet<String>();
		
		load(rl.getResource(pFile), rl, stack);
		return this;
	}

	/**
	 * pStore memoizes names already resolved in the current file, and pCycle holds the names on
	 * the current resolution path, so a=${prop:b} with b=${prop:a} fails when a is reached a
	 * second time.
	 */
	private String getPropertyValue(Properties pProperties, Properties pStore, Set<String> pCycle, String pName) {
		String value = pStore.getProperty(pName);
		
		if (value == null) {
			value = pProperties.getProperty(pName);
			if (value != null) {
				// Resolve ${prop:...} references, guarding against cyclic definitions.
				Set<String> names = Strings.extractNames(value, PROPERTY_PREFIX, PROPERTY_SUFFIX);
				if (names.size() > 0) {
					Assert.state(pCycle.add(pName), "There is a cyclic dependency between properties: '%s'.", pName);

					Map<String,String> map = new TreeMap<String,String>();
					
					// A reference to a name that neither this file nor the loader defines maps to
					// null here.
					for (String name : names) map.put(name, getPropertyValue(pProperties, pStore, pCycle, name));
					
					value = Strings.applyNames(value, PROPERTY_PREFIX, PROPERTY_SUFFIX, map);

					pCycle.remove(pName);
				}
					
				pStore.put(pName, value);
			}
		}
		
		// Already known properties take precedence.
		String sup = mProperties.getProperty(pName);
		return sup != null ? sup : value; 
	}

	private Properties processProperties(Properties pProperties) {
		Properties props = new Properties();
		
		Set<String> cycle = new TreeSet<String>();
		// Every key of the raw file is resolved, so the result holds each defined name with its
		// references expanded.
		for (Object name : pProperties.keySet()) {
			getPropertyValue(pProperties, props, cycle, (String)name);
		}
		
		return props;
	}

	public static Properties loadFrom(Resource pResource) throws IOException {
		Properties props = new Properties();
		InputStream is = pResource.getInputStream();
		try {
			props.load(is);
		}
		finally {
			is.close();
		}
		return props;
	}

	private void load(Resource pResource, DefaultResourceLoader pLoader, Set<String> pStack) throws IOException {
		String key = pResource.getDescription();
		// A resource that is reached again through its own includes fails; a file included from
		// two separate branches loads twice, because its key is removed on return.
		if (pStack.contains(key)) throw new IllegalStateException("Cyclic reference in properties.");
		
		pStack.add(key);
		
		debug("Loading property file '%s'.", pResource.getURL());
		Properties processed = processProperties(loadFrom(pResource));
		// Comma separated list of further files; paths without ':' are relative to the current resource.
		String include = (String) processed.remove("include");
		
		for (Map.Entry<Object, Object> e : processed.entrySet()) {
			// Existing keys are never replaced.
			if (!mProperties.containsKey(e.getKey())) mProperties.put(e.getKey(), e.getValue());
		}

		if (include != null) {	
			int last = 0;
			do {
				// Splits by hand, e.g. 'a.properties, ,conf:b' yields 'a.properties', an empty
				// part that is skipped, and 'conf:b'; idx of -1 sets last to 0 and ends the loop.
				int idx = include.indexOf(',',last);
				
				String path = (idx == -1) ? include.substring(last) : include.substring(last, idx);
				path = path.trim();
				
				if (path.length() > 0) load(path.indexOf(':') > -1 ? pLoader.getResource(path) : pResource.createRelative(path), pLoader, pStack);
				
				last = idx + 1;
				
			} while (last > 0);
		}
		
		pStack.remove(key);
	}

	/**
	 * @return the properties
	 */
	public Properties getProperties() {
		return mProperties;
	}
}
