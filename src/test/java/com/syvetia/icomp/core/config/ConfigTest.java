/*
 * Checks configuration helpers by loading the bean definitions in beans.xml from the classpath
 * into a fresh Spring bean factory and asserting on the beans it builds. The beans are aggregated
 * lists and maps, a properties bean resolved through includes and references, and a map built from
 * CSV rows. Each test calls load() again, so no bean state carries over between tests.
 */
package com.syvetia.icomp.core.config;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class ConfigTest {
	private static final String DIR = "com/syvetia/icomp/core/config/";

	/**
	 * Only registers definitions: no post-processors are invoked and no singletons are
	 * pre-instantiated, so each bean is created on its first getBean call.
	 */
	private static DefaultListableBeanFactory load() {
		DefaultListableBeanFactory bf = new DefaultListableBeanFactory();
		new XmlBeanDefinitionReader(bf).loadBeanDefinitions(new ClassPathResource(DIR + "beans.xml"));
		return bf;
	}

	@Test
	public void aggregatesMergeTheirParts() {
		DefaultListableBeanFactory bf = load();
		assertEquals(Arrays.asList("a", "b", "c"), bf.getBean("list"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("a", "1");
		map.put("b", "2");
		assertEquals(map, bf.getBean("map"));
		Map<String, List<String>> listMap = new HashMap<String, List<String>>();
		listMap.put("g", Arrays.asList("a", "b", "c"));
		listMap.put("h", Arrays.asList("x"));
		assertEquals(listMap, bf.getBean("listMap"));
		List<?> resources = (List<?>) bf.getBean("resources");
		// Index 1 requires the resources list to hold at least two entries, the second resolving
		// to a file named devices.csv.
		assertEquals("devices.csv", ((Resource) resources.get(1)).getFilename());

		AggregatedMap<String, String> twice = new AggregatedMap<String, String>("twice");
		twice.setMap(map);
		// Feeding the same map a second time makes every key a duplicate, which setMap is expected
		// to reject with IllegalArgumentException.
		try {
			twice.setMap(map);
			fail("duplicate key");
		} catch (IllegalArgumentException e) {
			// expected
		}
		try {
			// With false as the second argument, a list that repeats "a" is expected to be
			// rejected.
			new AggregatedList<String>("strict", false).setList(Arrays.asList("a", "a"));
			fail("duplicate item");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void propertiesFollowIncludesAndReferences() throws Exception {
		Properties p = load().getBean("properties", Properties.class);
		String java = System.getProperty("java.version");
		assertEquals(java, p.getProperty("java.version"));
		assertEquals("main", p.getProperty("name"));
		assertEquals("hello main on " + java, p.getProperty("greeting"));
		// A key named include is expected not to survive into the loaded properties.
		assertNull(p.getProperty("include"));
		// A reference that cannot be resolved is expected to stay in the value verbatim rather
		// than fail the load.
		assertEquals("${prop:unset}", p.getProperty("left"));

		Properties initial = new Properties();
		initial.setProperty("name", "cli");
		// Loading directly with initial properties puts cli in place of main, and the greeting
		// ends in none where the bean gave the Java version.
		p = new PropertiesLoader(initial).load("classpath:" + DIR + "main.properties").getProperties();
		assertEquals("hello cli on none", p.getProperty("greeting"));
		// Both loop.properties and cycle.properties are expected to fail with
		// IllegalStateException.
		for (String bad : new String[] { "loop", "cycle" })
			try {
				new PropertiesLoader().load("classpath:" + DIR + bad + ".properties");
				fail(bad);
			} catch (IllegalStateException e) {
				// expected
			}
	}

	@Test
	public void csvRowsBecomeEntriesThroughFormatsAndCondition() {
		Map<Object, Object> expected = new HashMap<Object, Object>();
		expected.put(1, "CT:alpha");
		expected.put(4, "US:lab-delta");
		// Only keys 1 and 4 are expected, so the remaining CSV rows must be left out by the bean's
		// condition; each value joins a prefix and a name, as in CT:alpha.
		assertEquals(expected, load().getBean("devices"));
	}
}
