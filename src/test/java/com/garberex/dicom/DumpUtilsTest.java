/*
 * Checks the text DumpUtils makes of an object holding a name, a number, a one-item sequence and
 * 14 pixel bytes, and that dumpVRs writes that same text.
 */
package com.garberex.dicom;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class DumpUtilsTest {

	@Test
	public void dumpsElementsItemsAndBinaryValues() throws Exception {
		DicomObject o = new DicomObject();
		o.set(147, "Doe^John");
		o.set(466, Integer.valueOf(512));
		DicomObject item = new DicomObject();
		item.set(892, Integer.valueOf(7));
		o.set(891, item);
		// Only the last of the fourteen bytes is set: DumpUtils(true, false) prints twelve zeros
		// and then ..., so 0xAB appears only in the full dump made by DumpUtils(false, true).
		byte[] pixels = new byte[14];
		pixels[13] = (byte) 0xab;
		o.set(1184, pixels);

		StringBuffer sb = new StringBuffer();
		new DumpUtils(true, false).dump(o, sb);
		assertEquals("(0010,0010) PN [Doe^John]  # Patient's Name\n(0028,0010) US [512]  # Rows\n"
				+ "(300A,0070) SQ   # Fraction Group Sequence\n  (FFFE,E000) item 1\n"
				+ "    (300A,0071) IS [7]  # Fraction Group Number\n"
				+ "(7FE0,0010) OW [00\\00\\00\\00\\00\\00\\00\\00\\00\\00\\00\\00...]  # Pixel Data\n", sb.toString());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		o.dumpVRs(out);
		assertEquals(sb.toString(), out.toString());

		sb = new StringBuffer();
		new DumpUtils(false, true).dump(o, sb);
		assertTrue(sb.toString().endsWith("(7FE0,0010) OW [00\\00\\00\\00\\00\\00\\00\\00\\00\\00\\00\\00\\00\\AB]\n"));
		assertEquals("(0009,10FF) unknown tag", DumpUtils.tagDescriptionString(9, 0x10ff));
	}
}
