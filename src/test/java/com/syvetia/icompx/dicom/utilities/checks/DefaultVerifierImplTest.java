/*
 * Loads attribute checks from checks.xml beside this class and applies them to an Exam bean. The
 * cases cover mandatory defaults, value match, truncating length, inclusive range, in-list with
 * null, and translation; some checks rewrite the bean, while others make checkObject return false.
 * Each check call builds a fresh verifier. The last test feeds malformed check files, with the DTD
 * found through the system id, and expects each to be logged and ignored.
 */
package com.syvetia.icompx.dicom.utilities.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvetia.icomp.core.util.Logger;

import java.util.Collections;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class DefaultVerifierImplTest {

	/**
	 * Public id of the checks DTD; when a DTD map is set, the resolver maps it to a classpath
	 * resource.
	 */
	private static final String PUBLIC_ID = "-//icompx//DTD Attribute Checks//EN";
	private static final Logger LOG = Logger.getLogger();

	/**
	 * The default values pass every check, as the passing cases that change a single field show.
	 * Tests set the private members directly, which the enclosing class may do, to trip one check
	 * at a time.
	 */
	public static class Exam {
		private String mName = "Doe^John";
		private Integer mCount = 2;
		private String mKind = "OPG";
		private String mDescription = "Panoramic";
		private String mSide = "L";
		private String mSex = "F";

		public String getName() { return mName; }
		public void setName(String pName) { mName = pName; }
		public Integer getCount() { return mCount; }
		public void setCount(Integer pCount) { mCount = pCount; }
		public String getKind() { return mKind; }
		public String getDescription() { return mDescription; }
		public void setDescription(String pDescription) { mDescription = pDescription; }
		public String getSide() { return mSide; }
		public String getSex() { return mSex; }
		public void setSex(String pSex) { mSex = pSex; }
	}

	private static DefaultVerifierImpl verifier(Resource pXml, boolean pDtdMap) {
		DtdClassPathEntityResolver resolver = new DtdClassPathEntityResolver();
		// Without the map, the resolver has only the document's system id to locate the DTD.
		if (pDtdMap) {
			resolver.setDtdMap(Collections.singletonMap(PUBLIC_ID, "dtd/attribute-checks.dtd"));
		}
		DefaultVerifierImpl verifier = new DefaultVerifierImpl();
		verifier.setXmlResource(pXml);
		verifier.setEntityResolver(resolver);
		verifier.init();
		return verifier;
	}

	private static DefaultVerifierImpl verifier() {
		return verifier(new ClassPathResource("checks.xml", DefaultVerifierImplTest.class), true);
	}

	private static boolean check(Exam pExam) throws InvalidCheckException {
		return verifier().checkObject(pExam, LOG);
	}

	@Test
	public void mandatoryWritesDefaults() throws Exception {
		Exam exam = new Exam();
		// An empty name and a null count are both replaced, and the check still passes.
		exam.mName = "";
		exam.mCount = null;
		assertTrue(check(exam));
		assertEquals("ANONYMOUS", exam.mName);
		assertEquals(Integer.valueOf(1), exam.mCount);
	}

	@Test
	public void valueMustMatch() throws Exception {
		Exam exam = new Exam();
		exam.mKind = "DX";
		assertFalse(check(exam));
	}

	@Test
	public void lengthTruncatesWithMark() throws Exception {
		Exam exam = new Exam();
		// The fourteen-character value becomes 10 characters, 7 kept plus "...", while the
		// nine-character default passes unchanged.
		exam.mDescription = "Panoramic view";
		assertTrue(check(exam));
		assertEquals("Panoram...", exam.mDescription);
	}

	@Test
	public void rangeBoundsAreInclusive() throws Exception {
		Exam exam = new Exam();
		// 16 is accepted and 17 rejected, so the upper bound 16 is inclusive.
		exam.mCount = 16;
		assertTrue(check(exam));
		exam.mCount = 17;
		assertFalse(check(exam));
	}

	@Test
	public void inListAllowsNull() throws Exception {
		Exam exam = new Exam();
		// A null side passes, but a value outside the list fails.
		exam.mSide = null;
		assertTrue(check(exam));
		exam.mSide = "X";
		assertFalse(check(exam));
	}

	@Test
	public void translateWritesMappedValue() throws Exception {
		Exam exam = new Exam();
		// M is rewritten to its mapped value; a value with no mapping fails the check.
		exam.mSex = "M";
		assertTrue(check(exam));
		assertEquals("Male", exam.mSex);
		exam.mSex = "X";
		assertFalse(check(exam));
	}

	@Test
	public void invalidFilesRegisterNothing() throws Exception {
		String doctype = "<!DOCTYPE Checks PUBLIC \"" + PUBLIC_ID + "\" \"file:/dtd/attribute-checks.dtd\">";
		// max="0" makes any registered range check fail the default count 2, so checkObject
		// returning true shows that nothing from the file was registered.
		String range = " class=\"" + Exam.class.getName() + "\" attribute=\"count\" max=\"0\"/>";
		// Each case pairs a file with the parser message that must be logged: no DOCTYPE, an
		// element the DTD does not declare, and a range check without its class attribute. In the
		// last two cases the first range check is valid, yet it is not registered either.
		String[][] cases = {
			{ "<Checks><AttributeRangeCheck" + range + "</Checks>", "no grammar found" },
			{ doctype + "<Checks><AttributeRangeCheck" + range + "<AttributeSizeCheck" + range + "</Checks>",
				"\"AttributeSizeCheck\" must be declared" },
			{ doctype + "<Checks><AttributeRangeCheck" + range + "<AttributeRangeCheck attribute=\"count\"/></Checks>",
				"\"class\" is required" } };

		final StringBuilder log = new StringBuilder();
		// Captures the rendered message of every log event that reaches the root logger.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent pEvent) {
				log.append(pEvent.getRenderedMessage()).append('\n');
			}
			public boolean requiresLayout() { return false; }
			public void close() {}
		};
		org.apache.log4j.Logger.getRootLogger().addAppender(appender);
		try {
			for (String[] c : cases) {
				// Cleared for each case so that a message from an earlier file cannot satisfy the
				// assertion.
				log.setLength(0);
				// no dtd map: the DTD is found through the system id
				DefaultVerifierImpl verifier = verifier(new ByteArrayResource(c[0].getBytes("UTF-8")), false);
				assertTrue(c[1], verifier.checkObject(new Exam(), LOG));
				assertTrue(log.toString(), log.indexOf(c[1]) >= 0);
			}
		} finally {
			// Removed in finally so that later tests do not write into this buffer.
			org.apache.log4j.Logger.getRootLogger().removeAppender(appender);
		}
	}
}
