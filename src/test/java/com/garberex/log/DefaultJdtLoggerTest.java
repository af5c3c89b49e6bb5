/*
 * Checks that DefaultJdtLogger drops messages below a level shared by all loggers and writes the
 * rest, with stack traces, to a settable stream. The test restores the level and the stream in
 * finally, since both are static and other tests use them.
 */
package com.garberex.log;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class DefaultJdtLoggerTest {

	@Test
	public void logsAtItsLevel() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int level = DefaultJdtLogger.getLevel();
		DefaultJdtLogger.setOutputStream(out);
		JdtLogger log = new JdtLoggerFactory().getJdtLogger(DefaultJdtLoggerTest.class);
		try {
			DefaultJdtLogger.setLevel(DefaultJdtLogger.WARN);
			log.info("not shown");
			log.warn("shown");
			log.error("also shown", new Exception("cause"));
			assertFalse(log.isInfoEnabled());
			assertTrue(log.isWarnEnabled());
			DefaultJdtLogger.setLevel(DefaultJdtLogger.OFF);
			// At OFF even fatal is dropped, which the check for FATAL below confirms.
			log.fatal("off");
		} finally {
			DefaultJdtLogger.setLevel(level);
			DefaultJdtLogger.setOutputStream(System.out);
		}
		String s = out.toString();
		assertFalse(s.contains("not shown") || s.contains("FATAL"));
		assertTrue(s.startsWith("WARN shown"));
		assertTrue(s.contains("ERROR also shown") && s.contains("java.lang.Exception: cause"));
	}
}
