/*
 * Exercises LogConfigurator by resetting log4j, building container properties from name/value
 * pairs, and running the configurator through a Launcher pointed at ct.xml on the classpath. The
 * test then inspects the root logger and named loggers. The icomp.log.type property selects the
 * default or custom path, and the first case sets no type and expects a plain console appender on
 * the root. Failures surface as LaunchException, whose messages are compared verbatim. log4j
 * configuration is global, so each configure call and the @After hook reset it.
 */
package com.syvetia.icomp.core.config.log;

import static org.junit.Assert.*;

import com.syvetia.icomp.core.launch.LaunchException;
import com.syvetia.icomp.core.launch.Launcher;

import java.util.Properties;

import org.apache.log4j.AsyncAppender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SyslogAppender;
import org.apache.log4j.varia.NullAppender;
import org.junit.After;
import org.junit.Test;

public class LogConfiguratorTest {

	/** Sets log4j up from the given container properties, as a launch does. */
	private static Logger configure(String... pNameValues) throws LaunchException {
		// Resetting first keeps appenders and levels from an earlier call out of the assertions.
		LogManager.resetConfiguration();
		Properties p = new Properties();
		// Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
		// when reading the value for the last name.
		for (int i = 0; i < pNameValues.length; i += 2)
			p.setProperty(pNameValues[i], pNameValues[i + 1]);
		new LogConfigurator().configure(new Launcher("classpath:com/syvetia/icomp/core/config/log/ct.xml", p));
		return LogManager.getRootLogger();
	}

	@After
	public void reset() {
		LogManager.resetConfiguration();
	}

	@Test
	public void debugAndDefaultConfigurators() throws LaunchException {
		// icomp.log.level is expected to set the root level, and each log4j.category entry the
		// level of the named logger.
		Logger root = configure("icomp.log.level", "ERROR", "log4j.category.a.b", "INFO");
		assertTrue(root.getAppender("console") instanceof ConsoleAppender);
		assertEquals(Level.ERROR, root.getLevel());
		assertEquals(Level.INFO, LogManager.getLogger("a.b").getLevel());

		// Under the default type, the console and syslog appenders are expected inside the async
		// appender rather than directly on the root; with no icomp.log.level given, the root is
		// expected at WARN.
		root = configure("icomp.log.type", "default", "icomp.log.stdout", "true", "icomp.log.syslog", "true",
			"icomp.log.syslog.host", "localhost", "log4j.category.a.b", "ERROR");
		AsyncAppender async = (AsyncAppender) root.getAppender("async");
		assertTrue(async.getAppender("console") instanceof ConsoleAppender);
		// Lowercasing makes the check independent of the case in which the appender reports its
		// facility.
		assertEquals("local3", ((SyslogAppender) async.getAppender("syslog")).getFacility().toLowerCase());
		assertNull(root.getAppender("console"));
		assertEquals(Level.WARN, root.getLevel());
		assertEquals(Level.ERROR, LogManager.getLogger("a.b").getLevel());
	}

	@Test
	public void customConfiguratorsRunInOrder() throws LaunchException {
		// the XML configurator finds ct-log4j.xml beside the container file
		Logger root = configure("icomp.log.type", "custom",
			"icomp.log.custom", " com.syvetia.icomp.core.config.log.PropertiesLogConfigurator, com.syvetia.icomp.core.config.log.XmlLogConfigurator ",
			"log4j.rootLogger", "INFO, n", "log4j.appender.n", NullAppender.class.getName(), "log4j.logger.xml", "DEBUG");
		// The custom list is trimmed and split on commas, and the configurators run left to right.
		// The properties one puts appender n on the root at INFO. The xml logger ends at ERROR
		// rather than the DEBUG set in the properties, because ct-log4j.xml is applied second.
		assertTrue(root.getAppender("n") instanceof NullAppender);
		assertEquals(Level.INFO, root.getLevel());
		assertEquals(Level.ERROR, LogManager.getLogger("xml").getLevel());
	}

	/**
	 * fail() raises AssertionError, which the catch below does not intercept, so a configure call
	 * that succeeds fails the test; a LaunchException must carry exactly pMessage.
	 */
	private static void assertFails(String pMessage, String... pNameValues) {
		try {
			configure(pNameValues);
			fail();
		} catch (LaunchException e) {
			assertEquals(pMessage, e.getMessage());
		}
	}

	@Test
	public void unknownConfiguratorsAndFilesFail() {
		// Covers a class that cannot be loaded and a class that is not a LaunchConfigurator, which
		// is checked even under the default type. It also covers a missing XML file named for
		// XmlLogConfigurator.
		assertFails("Class 'com.nope.Log' is unknown.", "icomp.log.type", "custom", "icomp.log.custom", "com.nope.Log");
		assertFails("Class 'java.lang.String' is not a com.syvetia.icomp.core.launch.LaunchConfigurator.",
			"icomp.log.type", "default", "icomp.log.custom", "java.lang.String");
		assertFails("Log4J XML configuration file 'classpath:nope.xml' does not exist.", "icomp.log.type", "custom",
			"icomp.log.custom", XmlLogConfigurator.class.getName(), "icomp.log.xml", "classpath:nope.xml");
	}
}
