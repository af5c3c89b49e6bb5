/*
 * Checks DicomWriter by writing one sample object in the transfer syntaxes 8193, 8194 and 8195,
 * with defined or undefined sequence lengths and with or without group lengths. Each combination
 * is written both as a file with meta information and as a bare data set. Each result is read back
 * by DicomReader and must dump to the same text as the sample. dcmtk's dcmdump, run as an external
 * process, must also print every line listed in DCMDUMP. Two further tests cover the private
 * syntax 8227 and writeFile refusing meta information whose transfer syntax is unknown or absent.
 */
package com.garberex.dicom;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DicomWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** what dcmdump prints of sample() */
	private static final String[] DCMDUMP = { " 4000000000 ", "(0008,0016) UI [1.2.840.10008.5.1.4.1.1.481.8]",
			"(0010,0010) PN [Doe^John]", "(0010,1010) AS [042Y]", "(0020,0013) IS [42]", "(0028,0009) AT (0018,1063)",
			"(0028,0010) US 2", "(0028,0030) DS [0.5\\0.25]", "  (300a,0071) IS [7]", "  (300a,0071) IS [8]",
			"(7fe0,0010) OW 0201\\0403" };

	/**
	 * Holds the values of DicomReaderTest's dump with another UID at 62, which dcmdump prints as
	 * (0008,0016), and two sequence items; 465 given as the int pair 0x0018, 0x1063 is what
	 * dcmdump shows as AT (0018,1063).
	 */
	static DicomObject sample() throws DicomException {
		DicomObject o = new DicomObject();
		o.set(62, "1.2.840.10008.5.1.4.1.1.481.8");
		o.set(63, "1.2.3.4.5.6");
		o.set(147, new Person("Doe^John"));
		o.set(160, "042Y");
		o.set(41, Long.valueOf(4000000000L));
		o.set(430, Integer.valueOf(42));
		o.set(465, new int[] { 0x0018, 0x1063 });
		o.set(466, Integer.valueOf(2));
		o.set(470, "0.5");
		// append adds a second value rather than replacing, so 470 holds 0.5 and 0.25, which
		// dcmdump prints as [0.5\0.25].
		o.append(470, "0.25");
		for (int i = 7; i <= 8; i++) {
			DicomObject item = new DicomObject();
			item.set(892, Integer.valueOf(i));
			// Appending an object to 891 adds it as a sequence item, so the items keep the order
			// 7, 8.
			o.append(891, item);
		}
		o.set(1184, new byte[] { 1, 2, 3, 4 });
		return o;
	}

	/**
	 * DumpUtils(true, false) cuts binary values after twelve entries, so equal dumps would miss a
	 * difference in the tail of a longer byte value; the four pixel bytes here print in full.
	 */
	static String dump(DicomObject o) {
		StringBuffer sb = new StringBuffer();
		new DumpUtils(true, false).dump(o, sb);
		return sb.toString();
	}

	static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		// The merged output is read to its end before waitFor, so the process cannot stall on a
		// full pipe; on a nonzero exit the output becomes the failure message.
		for (int c; (c = in.read()) >= 0;)
			out.write(c);
		assertEquals(out.toString(), 0, p.waitFor());
		return out.toString("ISO-8859-1");
	}

	@Test
	public void writesFilesAndDataSetsThatReadBackAndDcmdumpReads() throws Exception {
		int[] ts = { 8193, 8194, 8195 };
		String[] dcmdumpTs = { "-ti", "-te", "-tb" };
		for (int i = 0; i < ts.length; i++) {
			for (int opt = 0; opt < 4; opt++) {
				// A clear bit means the option is on: opt 0 gives undefined lengths with group
				// lengths, 1 defined with group lengths, 2 undefined without, 3 defined without.
				boolean undefSeq = (opt & 1) == 0, groupLengths = (opt & 2) == 0;
				DicomObject o = sample();
				File file = tmp.newFile();
				FileOutputStream out = new FileOutputStream(file);
				new DicomWriter().write(o, out, true, ts[i], undefSeq, groupLengths);
				out.close();
				// No transfer syntax is passed, so the reader must take it from the meta
				// information that write put in the file.
				DicomObject back = new DicomReader().read(new FileInputStream(file));
				assertEquals(dump(o), dump(back));
				String dcmdump = run("dcmdump", "-Un", file.getPath());
				for (int j = 0; j < DCMDUMP.length; j++)
					assertTrue(DCMDUMP[j] + " in\n" + dcmdump, dcmdump.contains(DCMDUMP[j]));

				File set = tmp.newFile();
				out = new FileOutputStream(set);
				// The same two choices expressed in writeDataSet's constants: SEQLEN_UNDEFINED or
				// SEQLEN_DEFINED, GRPLEN_ALL or GRPLEN_NONE.
				new DicomWriter().writeDataSet(o, out, ts[i], undefSeq ? DicomWriter.SEQLEN_UNDEFINED
						: DicomWriter.SEQLEN_DEFINED, groupLengths ? DicomWriter.GRPLEN_ALL : DicomWriter.GRPLEN_NONE);
				out.close();
				back = new DicomReader().read(new FileInputStream(set), ts[i], true);
				// A bare data set reads back with no meta information, so the sample's own is
				// copied over before the dumps are compared.
				back.setFileMetaInformation(o.getFileMetaInformation());
				assertEquals(dump(o), dump(back));
				// -f makes dcmdump read a data set with no meta header, and the -t option in
				// dcmdumpTs names its syntax in the same order as ts.
				dcmdump = run("dcmdump", "-Un", "-f", dcmdumpTs[i], set.getPath());
				for (int j = 0; j < DCMDUMP.length; j++)
					assertTrue(DCMDUMP[j] + " in\n" + dcmdump, dcmdump.contains(DCMDUMP[j]));
			}
		}
	}

	/** the private syntax of big endian pixel data: what follows them stays implicit little endian */
	@Test
	public void privateSyntaxOfBigEndianPixelData() throws Exception {
		DicomObject o = sample();
		// set_ge addresses a two-byte element by group and element instead of by index, with a
		// group above that of the pixel data.
		o.set_ge(0xfffc, 0xfffc, new byte[] { 5, 6 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DicomWriter().writeDataSet(o, out, 8227, DicomWriter.SEQLEN_UNDEFINED, DicomWriter.GRPLEN_NONE);
		assertEquals(dump(o), dump(new DicomReader().read(new ByteArrayInputStream(out.toByteArray()), 8227, true)));
	}

	@Test
	public void refusesAFileWithoutAKnownTransferSyntax() throws Exception {
		DicomObject o = sample();
		// changeDICOMFileMetaInformation builds meta information for 8194, whose 31 is then
		// overwritten with a UID the writer does not know.
		o.changeDICOMFileMetaInformation(8194);
		o.getFileMetaInformation().set(31, "1.2.3");
		try {
			new DicomWriter().writeFile(o, new ByteArrayOutputStream(), DicomWriter.SEQLEN_DEFINED, DicomWriter.GRPLEN_NONE);
			fail();
		} catch (DicomException e) {
			assertTrue(e.getMessage().contains("unknown transfer syntax"));
		}
		// A fresh meta object holding only 29 leaves 31 unset, which writeFile reports as missing.
		DicomObject meta = new DicomObject();
		meta.set(29, "1.2.840.10008.5.1.4.1.1.481.8");
		o.setFileMetaInformation(meta);
		try {
			new DicomWriter().writeFile(o, new ByteArrayOutputStream(), DicomWriter.SEQLEN_DEFINED, DicomWriter.GRPLEN_NONE);
			fail();
		} catch (DicomException e) {
			assertTrue(e.getMessage().contains("missing"));
		}
	}
}
