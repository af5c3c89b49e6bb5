/*
 * Tests DicomObject values through a DicomWriter and DicomReader round trip. writeAndRead encodes
 * a data set and parses it back under the same transfer syntax constant, so each test compares
 * values before and after. The cases cover numeric values of each binary VR, values at the edges
 * of their ranges, values that are refused, empty integer strings, person names and decimal
 * strings, and character sets, including ISO 2022 escapes and an item with its own set.
 */
package com.garberex.dicom;

import static org.junit.Assert.*;

import com.garberex.dicom.charset.DicomCharset;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.math.BigDecimal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataElementTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String DUMP = "(0018,6020) SL -70000\\5\n(0018,602c) FD 0.125\n(0028,0106) SS -5\n"
			+ "(0040,a0b0) US 1\\2\\3\n(0066,0016) OF 1.5\\2.5\n(0070,0253) FL 1.5\n";

	private static DicomObject writeAndRead(DicomObject o, int ts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DicomWriter().write(o, out, false, ts, false);
		return new DicomReader().read(new ByteArrayInputStream(out.toByteArray()), ts, true);
	}

	@Test
	public void numericValuesOfEachVR() throws Exception {
		DicomObject o = new DicomReader().read(new FileInputStream(DicomReaderTest.dump2dcm(tmp, DUMP, "+te")));
		// The Java type that get_ge returns follows the VR in the dump: Long for SL, Double for
		// FD, Short for SS, float[] for OF and Float for FL.
		assertEquals(Long.valueOf(-70000), o.get_ge(0x0018, 0x6020));
		assertEquals(Double.valueOf(0.125), o.get_ge(0x0018, 0x602c));
		assertEquals(Short.valueOf((short) -5), o.get_ge(0x0028, 0x0106));
		assertEquals(3, o.getVR(0x0040, 0xa0b0).getInteger(2).intValue());
		assertEquals(2.5f, ((float[]) o.get_ge(0x0066, 0x0016))[1], 0);
		assertEquals(Float.valueOf(1.5f), o.get_ge(0x0070, 0x0253));

		// Extreme values must survive the round trip under both transfer syntax constants below.
		// Index 3 of (0040,A0B0), which held three values, adds a fourth, and getInteger(3) reads
		// it back.
		o.set_ge(0x0018, 0x6020, Long.valueOf(Integer.MIN_VALUE), 1);
		o.set_ge(0x0018, 0x602c, Double.valueOf(-1e300));
		o.set_ge(0x0028, 0x0106, Short.valueOf(Short.MIN_VALUE));
		o.set_ge(0x0040, 0xa0b0, Integer.valueOf(65535), 3);
		o.set_ge(0x0066, 0x0016, new float[] { -0.5f });
		o.set_ge(0x0070, 0x0253, Float.valueOf(3e-7f));
		o.set(41, Long.valueOf(4294967295L));
		o.set(465, new ATValue(0x7fe0, 0x0010));
		for (int ts = 8194; ts <= 8195; ts++) {
			DicomObject back = writeAndRead(o, ts);
			assertEquals(Long.valueOf(Integer.MIN_VALUE), back.getVR(0x0018, 0x6020).getLong(1));
			assertEquals(Double.valueOf(-1e300), back.get_ge(0x0018, 0x602c));
			assertEquals(Short.valueOf(Short.MIN_VALUE), back.get_ge(0x0028, 0x0106));
			assertEquals(65535, back.getVR(0x0040, 0xa0b0).getInteger(3).intValue());
			assertEquals(-0.5f, ((float[]) back.get_ge(0x0066, 0x0016))[0], 0);
			assertEquals(Float.valueOf(3e-7f), back.get_ge(0x0070, 0x0253));
			assertEquals(4294967295L, back.getLong(41, 0).longValue());
			assertEquals("(7FE0,0010)", back.getS(465));
		}
	}

	@Test
	public void valuesOutOfTheirVRAreRefused() throws Exception {
		DicomObject o = new DicomObject();
		// Each entry is element=value; 160 gets its value as a String and the others as a Long.
		// 466 refuses both 65536 and -1, and 41 refuses 4294967296 although it took 4294967295
		// above.
		String[] refused = { "466=65536", "466=-1", "41=4294967296", "160=12" };
		for (int i = 0; i < refused.length; i++) {
			String[] s = refused[i].split("=");
			try {
				o.set(Integer.parseInt(s[0]), s[0].equals("160") ? (Object) s[1] : Long.valueOf(s[1]));
				fail(refused[i]);
			} catch (DicomException e) {
			}
		}
		o.set(466, Integer.valueOf(1));
		try {
			o.getVR(0x0028, 0x0010).getShort(0);
			fail();
		} catch (DicomException e) {
		}
	}

	/** an IS stored empty reads back as no value */
	@Test
	public void emptyIntegerString() throws Exception {
		DicomObject o = new DicomObject();
		// A first value and a second one at index 1 are both set empty, and getInteger and getLong
		// each return null for them.
		o.setInteger(430, null, 0);
		o.setLong(430, null, 1);
		assertNull(o.getVR(0x0020, 0x0013).getInteger(0));
		assertNull(o.getVR(0x0020, 0x0013).getLong(1));
	}

	@Test
	public void textPersonNamesAndDecimals() throws Exception {
		DicomObject o = new DicomObject();
		o.set(147, new Person("Doe^John^^Dr"));
		o.set(470, new BigDecimal("0.5"));
		// The appended string becomes the second value; its surrounding spaces are dropped on
		// reading, so index 1 reads back as 1.25 and the size is 2.
		o.append(470, " 1.25 ");
		o.set(62, "1.2.840.10008.5.1.4.1.1.7");
		DicomObject back = writeAndRead(o, 8193);
		Person p = back.getVR(0x0010, 0x0010).getPersonName(0);
		assertEquals("Doe", p.familyName);
		assertEquals("Dr", p.prefix);
		assertEquals(new BigDecimal("1.25"), back.getBigDecimal(470, 1));
		assertEquals("1.2.840.10008.5.1.4.1.1.7", back.get(62));
		assertEquals(2, back.getSize(470));
	}

	@Test
	public void characterSets() throws Exception {
		DicomObject o = new DicomObject();
		o.set(56, "ISO_IR 100");
		o.set(147, "M\u00fcller^Hans");
		DicomObject item = new DicomObject();
		o.set(1074, item);
		item.set(148, "\u00e9");
		DicomObject back = writeAndRead(o, 8194);
		// Under ISO_IR 100 the ü is the single byte 0xFC, the second byte of the value.
		assertEquals((byte) 0xfc, back.getVR(0x0010, 0x0010).getBytes(0)[1]);
		assertEquals("M\u00fcller^Hans", back.getS(147));
		// The item sets no character set of its own, yet it reports its parent's ISO_IR 100 and
		// decodes é with it.
		assertEquals(DicomCharset.ISO_IR_100, ((DicomObject) back.get(1074)).dicomCharsets()[0]);
		assertEquals("\u00e9", ((DicomObject) back.get(1074)).getS(148));

		// ISO 2022: the ideographic group switches to JIS X 0208 and back
		DicomObject jis = new DicomObject();
		// An empty first value keeps the default repertoire outside escapes. The name is given as
		// raw bytes, and getS decodes them through the escape sequences.
		jis.set(56, "");
		jis.append(56, "ISO 2022 IR 87");
		jis.set(147, new byte[] { 'Y', 'a', 'm', 'a', 'd', 'a', '=', 0x1b, '$', 'B', 0x3b, 0x33, 0x45, 0x44, 0x1b, '(', 'B' });
		assertEquals("Yamada=\u5c71\u7530", jis.getS(147));
	}

	/** an item's own Specific Character Set decodes its values */
	@Test
	public void itemWithItsOwnCharacterSet() throws Exception {
		DicomObject o = new DicomObject();
		DicomObject item = new DicomObject();
		o.set(1074, item);
		item.set(56, "ISO_IR 144");
		item.set(147, "\u0422\u0435\u0441\u0442");
		// Only the item declares ISO_IR 144, and its Cyrillic name still reads back unchanged
		// after writing and reading.
		assertEquals("\u0422\u0435\u0441\u0442", ((DicomObject) writeAndRead(o, 8194).get(1074)).getS(147));
	}
}
