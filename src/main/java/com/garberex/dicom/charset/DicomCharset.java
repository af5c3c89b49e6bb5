/*
 * Keeps a registry that maps each DICOM character set defined term to a Java charset name and,
 * where one exists, to the escape sequences that switch to it inside a value. Every public
 * constant is created through register, which stores it in a static map keyed by defined term and
 * checks once that the Java charset exists. Entries can then be found either by defined term or by
 * escape sequence. Java runs static initializers in textual order, so log and registry must stay
 * declared above the constants, or register would meet nulls during class loading.
 */
package com.garberex.dicom.charset;

import com.garberex.dicom.Jdt;
import com.garberex.log.JdtLogger;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class DicomCharset {
    /**
     * Static because register needs it while the constants are being initialized.
     */
    protected static JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(
            DicomCharset.class);

    /**
     * Keyed by defined term. A duplicate term would replace the earlier entry. It is written only
     * during class initialization, because register is private and called only by the constants
     * below.
     */
    private static final HashMap registry = new HashMap();

    private String description;
    private String definedTerm;
    /**
     * Null for charsets that have no code-extension sequence. Arrays.equals treats two nulls as
     * equal, so lookup(null) returns whichever null-sequence entry the hash iteration reaches
     * first.
     */
    private byte[] escapeSequence;
    /**
     * Also matched by lookup(byte[]). Many entries share the same alternate value, which is also
     * ISO_2022_IR_6's primary sequence, so the entry returned for it depends on HashMap iteration
     * order.
     */
    private byte[] altEscapeSequence;
    /**
     * Resolved again on each getJavaCharset call rather than cached.
     */
    private String javaCharsetName;

    public DicomCharset(String definedTerm, String description, byte[] escapeSequence, byte[] altEscapeSequence, final String javaCharsetName) {
        this.description = description;
        this.definedTerm = definedTerm;
        this.escapeSequence = escapeSequence;
        this.altEscapeSequence = altEscapeSequence;
        this.javaCharsetName = javaCharsetName;
    }

    /**
     * The probe's result is thrown away, and the entry is registered even when the charset is
     * missing. For such an entry, getJavaCharset throws later instead.
     */
    private static DicomCharset register(String definedTerm, String description, byte[] escapeSequence, byte[] altEscapeSequence, final String javaCharsetName) {
        DicomCharset dicomCharset = new DicomCharset(definedTerm, description, escapeSequence, altEscapeSequence, javaCharsetName);
        registry.put(definedTerm, dicomCharset);
        try {
            Charset.forName(javaCharsetName);
        } catch (IllegalCharsetNameException e) {
            log.warn("charset " + definedTerm + " (" + javaCharsetName + ") not available, no decoding/encoding in this charset possible. " + e);
        } catch (UnsupportedCharsetException e) {
            log.warn("charset " + definedTerm + " (" + javaCharsetName + ") not available, no decoding/encoding in this charset possible. " + e);
        }
        return dicomCharset;
    }

    /**
     * The match is exact, including case and spaces; for example "ISO_IR 100" and "ISO 2022 IR
     * 100" are different entries. An unknown term gives null.
     */
    public static DicomCharset lookup(final String definedTerm) {
        return (DicomCharset) registry.get(definedTerm);
    }

    /**
     * Scans every entry and tests the argument against the primary sequence, then the alternate
     * sequence. It returns the first hit in hash order, or null. The decoder calls it with 2-byte
     * and then 3-byte arrays.
     */
    public static DicomCharset lookup(final byte[] escapeSequence) {
        Iterator iterator = registry.keySet().iterator();
        while (iterator.hasNext()) {
            DicomCharset dicomCharset = (DicomCharset) registry.get(iterator
                    .next());
            if (Arrays.equals(escapeSequence, dicomCharset.escapeSequence)) {
                return dicomCharset;
            } else if (Arrays.equals(escapeSequence,
                    dicomCharset.altEscapeSequence)) {
                return dicomCharset;
            }
        }
        return null;
    }

    /**
     * Throws either exception when register's probe had already failed for this name.
     */
    public Charset getJavaCharset() throws UnsupportedCharsetException,
            IllegalCharsetNameException {
        return Charset.forName(javaCharsetName);
    }

    public String getDefinedTerm() {
        return definedTerm;
    }

    // escape sequences are stored without the leading ESC byte

    public static final DicomCharset DEFAULT = register("",
            "Default repertoire", null, null, "US-ASCII");

    /**
     * The single-byte entries have no escape sequences, so only lookup by defined term reaches
     * them.
     */
    public static final DicomCharset ISO_IR_100 = register("ISO_IR 100",
            "Latin alphabet No. 1", null, null, "ISO-8859-1");

    public static final DicomCharset ISO_IR_101 = register("ISO_IR 101",
            "Latin alphabet No. 2", null, null, "ISO-8859-2");

    public static final DicomCharset ISO_IR_109 = register("ISO_IR 109",
            "Latin alphabet No. 3", null, null, "ISO-8859-3");

    public static final DicomCharset ISO_IR_110 = register("ISO_IR 110",
            "Latin alphabet No. 4", null, null, "ISO-8859-4");

    public static final DicomCharset ISO_IR_144 = register("ISO_IR 144",
            "Cyrillic", null, null, "ISO-8859-5");

    public static final DicomCharset ISO_IR_127 = register("ISO_IR 127",
            "Arabic", null, null, "ISO-8859-6");

    public static final DicomCharset ISO_IR_126 = register("ISO_IR 126",
            "Greek", null, null, "ISO-8859-7");

    public static final DicomCharset ISO_IR_138 = register("ISO_IR 138",
            "Hebrew", null, null, "ISO-8859-8");

    public static final DicomCharset ISO_IR_148 = register("ISO_IR 148",
            "Latin alphabet No. 5", null, null, "ISO-8859-9");

    public static final DicomCharset ISO_IR_13 = register("ISO_IR 13",
            "Japanese", null, null, "JIS_X0201");

    public static final DicomCharset ISO_IR_166 = register("ISO_IR 166",
            "Thai", null, null, "TIS-620");

    /**
     * Code Extension variants; these are the entries the multi-charset decode path can switch to
     * through lookup(byte[]).
     */
    public static final DicomCharset ISO_2022_IR_6 = register(
            "ISO 2022 IR 6",
            "Default repertoire (Code Extensions)",
            new byte[]{0x28, 0x42}, null, "US-ASCII");

    public static final DicomCharset ISO_2022_IR_100 = register(
            "ISO 2022 IR 100",
            "Latin alphabet No. 1 (Code Extensions)",
            new byte[]{0x2d, 0x41}, new byte[]{0x28, 0x42},
            "ISO-8859-1");

    public static final DicomCharset ISO_2022_IR_101 = register(
            "ISO 2022 IR 101",
            "Latin alphabet No. 2 (Code Extensions)",
            new byte[]{0x2d, 0x42}, new byte[]{0x28, 0x42},
            "ISO-8859-2");

    public static final DicomCharset ISO_2022_IR_109 = register(
            "ISO 2022 IR 109",
            "Latin alphabet No. 3 (Code Extensions)",
            new byte[]{0x2d, 0x43}, new byte[]{0x28, 0x42},
            "ISO-8859-3");

    public static final DicomCharset ISO_2022_IR_110 = register(
            "ISO 2022 IR 110",
            "Latin alphabet No. 4 (Code Extensions)",
            new byte[]{0x2d, 0x44}, new byte[]{0x28, 0x42},
            "ISO-8859-4");

    public static final DicomCharset ISO_2022_IR_144 = register(
            "ISO 2022 IR 144",
            "Cyrillic (Code Extensions)",
            new byte[]{0x2d, 0x4c}, new byte[]{0x28, 0x42},
            "ISO-8859-5");

    public static final DicomCharset ISO_2022_IR_127 = register(
            "ISO 2022 IR 127",
            "Arabic (Code Extensions)",
            new byte[]{0x2d, 0x47}, new byte[]{0x28, 0x42},
            "ISO-8859-6");

    public static final DicomCharset ISO_2022_IR_126 = register(
            "ISO 2022 IR 126",
            "Greek (Code Extensions)",
            new byte[]{0x2d, 0x46}, new byte[]{0x28, 0x42},
            "ISO-8859-7");

    public static final DicomCharset ISO_2022_IR_138 = register(
            "ISO 2022 IR 138",
            "Hebrew (Code Extensions)",
            new byte[]{0x2d, 0x48}, new byte[]{0x28, 0x42},
            "ISO-8859-8");

    public static final DicomCharset ISO_2022_IR_148 = register(
            "ISO 2022 IR 148",
            "Latin alphabet No. 5 (Code Extensions)",
            new byte[]{0x2d, 0x4d}, new byte[]{0x28, 0x42},
            "ISO-8859-9");

    public static final DicomCharset ISO_2022_IR_13 = register(
            "ISO 2022 IR 13",
            "Japanese (Code Extensions)",
            new byte[]{0x29, 0x49}, new byte[]{0x28, 0x4a},
            "JIS_X0201");

    public static final DicomCharset ISO_2022_IR_166 = register(
            "ISO 2022 IR 166",
            "Thai (Code Extensions)",
            new byte[]{0x2d, 0x54}, new byte[]{0x28, 0x42},
            "TIS-620");

    /**
     * Two of these three multibyte entries use 3-byte sequences. The decoder tries 3 bytes only
     * after a 2-byte lookup fails.
     */
    public static final DicomCharset ISO_2022_IR_87 = register(
            "ISO 2022 IR 87",
            "Japanese (JIS X 0208)",
            new byte[]{0x24, 0x42}, null, "x-JIS0208");

    public static final DicomCharset ISO_2022_IR_159 = register(
            "ISO 2022 IR 159",
            "Japanese (JIS X 0212)",
            new byte[]{0x24, 0x28, 0x44}, null, "JIS_X0212-1990");

    public static final DicomCharset ISO_2022_IR_149 = register(
            "ISO 2022 IR 149",
            "Korean (KS X 1001)",
            new byte[]{0x24, 0x29, 0x43}, null, "EUC-KR");

    /**
     * Has no escape sequence, like GB18030 below, so it is found by defined term only.
     */
    public static final DicomCharset ISO_IR_192 = register("ISO_IR 192",
            "Unicode in UTF-8", null, null, "UTF-8");

    public static final DicomCharset GB18030 = register("GB18030",
            "GB18030", null, null, "GB18030");
}
