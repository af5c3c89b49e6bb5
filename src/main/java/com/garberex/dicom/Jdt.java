package com.garberex.dicom;

import com.garberex.dicom.charset.DicomCharsetCoder;
import com.garberex.log.JdtLoggerFactory;

/**
 * Settings of the toolkit. Each flag is read from the system property "jdt." + its name in lower
 * case, e.g. -Djdt.fixda=true; the default stands where the property is absent.
 */
public class Jdt {

	public static final int MAJOR_VERSION = 1;
	public static final int MINOR_VERSION = 0;
	private static final String BUILD = "1";

	// set before the coder, which asks for a logger while it is created
	private static JdtLoggerFactory loggerFactory = new JdtLoggerFactory();
	private static DicomCharsetCoder charsetCoder = new DicomCharsetCoder();

	public static JdtLoggerFactory getJdtLoggerFactory() {
		return loggerFactory;
	}

	public static DicomCharsetCoder getCharsetCoder() {
		return charsetCoder;
	}

	public static String getVersion() {
		return MAJOR_VERSION + "." + MINOR_VERSION;
	}

	public static String getBuild() {
		return BUILD;
	}

	/** DS values are held as text (true) or as Float. */
	public static boolean isDSAsString() {
		return flag("dsasstring", true);
	}

	/** DA values of 8 bytes that look corrupt are read as empty. */
	public static boolean isFixDA() {
		return flag("fixda", false);
	}

	/** An explicit VR of UN is replaced by the dictionary's VR. */
	public static boolean isLookupDDict() {
		return flag("lookupddict", false);
	}

	/** An unexpected tag ends an undefined length sequence instead of failing. */
	public static boolean isNoSeqDelim() {
		return flag("noseqdelim", false);
	}

	/** File meta information without VRs is read as implicit VR. */
	public static boolean isReadFileMetaImplicit() {
		return flag("readfilemetaimplicit", true);
	}

	/** Text that does not decode throws instead of falling back. */
	public static boolean isThrowCodingException() {
		return flag("throwcodingexception", false);
	}

	/** The fallback decodes with the platform charset instead of ISO_IR 100. */
	public static boolean isUsePlatformCharset() {
		return flag("useplatformcharset", false);
	}

	/** DicomWriter.write(object, stream, header) writes group lengths. */
	public static boolean isWriteDefaultGroupLengths() {
		return flag("writedefaultgrouplengths", false);
	}

	/** DicomWriter.write(object, stream, header) writes sequences of undefined length. */
	public static boolean isWriteDefaultUndefLenSequences() {
		return flag("writedefaultundeflensequences", true);
	}

	private static boolean flag(String name, boolean dflt) {
		String value = System.getProperty("jdt." + name);
		return value == null ? dflt : Boolean.valueOf(value.trim()).booleanValue();
	}
}
