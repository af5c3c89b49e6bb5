/*
 * Covers small utilities: the array property editors, the command line parser, Assert, FinalDate,
 * the default exception handler's log4j output, and the XStream helpers. The logging check adds a
 * collecting appender to the root logger and removes it in finally, so other tests are not
 * affected. Bean is also used by XmlEventConverterTest.
 */
package com.syvetia.icomp.core.util;

import static org.junit.Assert.*;

import com.syvetia.icomp.core.util.handler.ExceptionHandlers;
import com.thoughtworks.xstream.XStream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class UtilTest {

	@Test
	public void arrayEditorsParseTheirTextForms() {
		IntArrayPropertyEditor ints = new IntArrayPropertyEditor();
		// Spaces around numbers are trimmed; the text form joins values with commas and no spaces,
		// and empty text gives an empty array.
		ints.setAsText(" 1, 2 ");
		assertArrayEquals(new int[] { 1, 2 }, (int[]) ints.getValue());
		assertEquals("1,2", ints.getAsText());
		ints.setAsText("");
		assertEquals(0, ((int[]) ints.getValue()).length);
		DoubleArrayPropertyEditor doubles = new DoubleArrayPropertyEditor();
		doubles.setAsText("1.5,-2");
		assertArrayEquals(new double[] { 1.5, -2 }, (double[]) doubles.getValue(), 0);
	}

	@Test
	public void cLineParserReadsItsForms() {
		// The forms are a long option with =, a short switch, a negated --no- switch, a short
		// option with its value attached (-n5), a prefixed option, a plain argument, and -- after
		// which -raw is not an option.
		CLineParser p = new CLineParser("--size=3", "-v", "--no-color", "-n5", "--db-url=x", "file", "--", "-raw");
		assertEquals(Arrays.asList("url=x"), p.getArgumentsWithPrefix("db", true).getArguments(false));
		// --no-color makes the color switch false.
		assertFalse(p.getSwitchArgument("color", 'c', true, true));
		assertTrue(p.getSwitchArgument("verbose", 'v', true, false));
		assertEquals(3, p.getArgument("size", 's', true, 0));
		assertEquals(5, p.getArgument("num", 'n', true, 0));
		// Once the options are read, two arguments remain, file and -raw; reading them with true
		// leaves none.
		assertEquals(2, p.getArgumentCount());
		assertEquals(Arrays.asList("file", "-raw"), p.getArguments(true));
		assertFalse(p.hasMoreArguments());
	}

	@Test
	public void assertFinalDateAndLogging() throws Exception {
		try {
			// The message is formatted with the trailing arguments, giving "bad 1".
			Assert.isTrue(false, "bad %d", 1);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("bad 1", e.getMessage());
		}
		try {
			Assert.state(false, "state");
			fail();
		} catch (IllegalStateException e) {
			// expected
		}
		// The text parses into a date, formats back to the same text, and setTime is refused, so
		// the value cannot change.
		FinalDate d = new FinalDate("2020-01-02T03:04:05.006");
		assertEquals("2020-01-02T03:04:05.006", FinalDate.DATE.get().format(d));
		try {
			d.setTime(0);
			fail();
		} catch (UnsupportedOperationException e) {
			// expected
		}

		final List<LoggingEvent> logged = new ArrayList<LoggingEvent>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent pEvent) {
				logged.add(pEvent);
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}

			@Override
			public void close() {
			}
		};
		org.apache.log4j.Logger.getRootLogger().addAppender(appender);
		try {
			Exception ex = new Exception("x");
			// handle returns true and logs at ERROR under the name of the class of its first
			// argument. The message is formatted with the trailing arguments and the exception is
			// attached.
			assertTrue(ExceptionHandlers.DEFAULT.handle(this, "Service %s failed.", ex, "s1"));
			// With a null exception, the logged event carries no throwable information.
			assertTrue(ExceptionHandlers.DEFAULT.handle(this, "Late %d.", null, 2));
			assertEquals(2, logged.size());
			assertEquals(UtilTest.class.getName(), logged.get(0).getLoggerName());
			assertEquals(Level.ERROR, logged.get(0).getLevel());
			assertEquals("Service s1 failed.", logged.get(0).getMessage());
			assertSame(ex, logged.get(0).getThrowableInformation().getThrowable());
			assertEquals("Late 2.", logged.get(1).getMessage());
			assertNull(logged.get(1).getThrowableInformation());
			// With no arguments the message is not formatted, so a lone % stays as it is.
			assertTrue(ExceptionHandlers.DEFAULT.handle(this, "Disk 100% full.", null));
			assertEquals("Disk 100% full.", logged.get(2).getMessage());
		} finally {
			org.apache.log4j.Logger.getRootLogger().removeAppender(appender);
		}
	}

	/** Fields named the project's way. */
	public static class Bean implements Serializable {
		/**
		 * An m prefix is dropped and the next letter lower-cased in XML, as fooBar and data show;
		 * max has no prefix and round-trips under its own name.
		 */
		private int mFooBar;
		private byte[] mData;
		private int max;
	}

	@Test
	public void xstreamHelpersMapFieldsAndHexBytes() {
		XStream x = MMapperWrapper.createWrappedXStream();
		x.alias("bean", Bean.class);
		x.registerConverter(new HexByteArrayConverter());
		// Hex input ignores case and spaces: "0Fa0 01" gives 0x0f, 0xa0 and 0x01.
		Bean b = (Bean) x.fromXML("<bean><fooBar>3</fooBar><data>0Fa0 01</data></bean>");
		assertEquals(3, b.mFooBar);
		assertArrayEquals(new byte[] { 0x0f, (byte) 0xa0, 1 }, b.mData);
		String xml = x.toXML(b);
		assertTrue(xml, xml.contains("<fooBar>3</fooBar>"));
		// Bytes are written lower-case with no spaces, between newlines.
		assertTrue(xml, xml.contains("<data>\n0fa001\n</data>"));
		b.max = 4;
		// The same object written twice comes back as one instance, so shared references are kept.
		Object[] back = (Object[]) x.fromXML(x.toXML(new Object[] { b, b }));
		assertEquals(4, ((Bean) back[0]).max);
		assertSame(back[0], back[1]);
		// With true, bytes are grouped four to a block and separated by a space: five bytes give
		// "01020304 05", wrapped in newlines.
		assertEquals("\n01020304 05\n", HexByteArrayConverter.encode(new byte[] { 1, 2, 3, 4, 5 }, true));
	}
}
