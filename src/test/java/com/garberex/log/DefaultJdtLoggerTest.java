package com.garberex.log;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class DefaultJdtLoggerTest {

	@Test
	public void logsAtItsLevel() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DefaultJdtLogger.setOutputStream(out);
		JdtLogger log = new JdtLoggerFactory().getJdtLogger(DefaultJdtLoggerTest.class);
		try {
			DefaultJdtLogger.setLevel(DefaultJdtLogger.WARN);
			log.info("not shown");
			log.warn("shown");
			log.error("also shown", new Exception("cause"));
			assertFalse(log.isInfoEnabled());
			assertTrue(log.isWarnEnabled());
		} finally {
			DefaultJdtLogger.setLevel(DefaultJdtLogger.OFF);
			DefaultJdtLogger.setOutputStream(System.out);
		}
		String s = out.toString();
		assertFalse(s.contains("not shown"));
		assertTrue(s.startsWith("WARN shown"));
		assertTrue(s.contains("ERROR also shown") && s.contains("java.lang.Exception: cause"));
		log.fatal("off");
		assertFalse(out.toString().contains("off"));
	}
}
