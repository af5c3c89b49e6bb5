package com.garberex.dicom;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DicomReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String DUMP = "(0004,1200) UL 4000000000\n"
			+ "(0008,0016) UI [1.2.840.10008.5.1.4.1.1.7]\n(0008,0018) UI [1.2.3.4.5.6]\n"
			+ "(0010,0010) PN [Doe^John]\n(0010,1010) AS [042Y]\n(0020,0013) IS [42]\n"
			+ "(0028,0009) AT (0018,1063)\n(0028,0010) US 2\n(0028,0030) DS [0.5\\0.25]\n"
			+ "(300a,0070) SQ\n(fffe,e000) na\n(300a,0071) IS [7]\n(fffe,e00d) na\n(fffe,e0dd) na\n"
			+ "(7fe0,0010) OW 0201\\0403\n";

	/** the dump as written by dcmtk's dump2dcm with the options */
	static File dump2dcm(TemporaryFolder tmp, String dump, String... options) throws Exception {
		File in = tmp.newFile();
		FileOutputStream out = new FileOutputStream(in);
		out.write(dump.getBytes("ISO-8859-1"));
		out.close();
		File file = new File(tmp.getRoot(), in.getName() + ".dcm");
		List cmd = new ArrayList(Arrays.asList(options));
		cmd.add(0, "-q");
		cmd.add(0, "dump2dcm");
		cmd.add(in.getPath());
		cmd.add(file.getPath());
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
		return file;
	}

	private DicomObject read(File file, boolean pixels) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return new DicomReader().read(in, pixels);
		} finally {
			in.close();
		}
	}

	private static void check(DicomObject o) throws DicomException {
		assertEquals(4000000000L, o.getLong(41, 0).longValue());
		assertEquals("Doe^John", o.getS(147));
		assertEquals("042Y", o.getS(160));
		assertEquals(Integer.valueOf(42), o.get(430));
		assertEquals(0x1063, ((ATValue) o.get(465)).getElement());
		assertEquals(2, o.getI(466));
		assertEquals("0.25", o.get(470, 1));
		assertEquals(7, ((DicomObject) o.get(891)).getI(892));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, (byte[]) o.get(1184));
	}

	@Test
	public void readsFilesAndDataSetsInEachTransferSyntax() throws Exception {
		String[][] options = { { "+ti" }, { "+te" }, { "+tb" }, { "+te", "-e" } };
		int[] ts = { 8193, 8194, 8195, 8194 };
		for (int i = 0; i < ts.length; i++) {
			DicomObject file = read(dump2dcm(tmp, DUMP, options[i]), true);
			assertEquals(UID.getUIDEntry(ts[i]).getValue(), file.getFileMetaInformation().getS(31));
			check(file);

			File raw = dump2dcm(tmp, DUMP, concat(options[i], "-F"));
			DicomObject set = new DicomReader().read(new FileInputStream(raw), ts[i], true);
			assertNull(set.getFileMetaInformation());
			check(set);
		}
		// a raw data set without a header is read as implicit VR
		check(read(dump2dcm(tmp, DUMP, "+ti", "-F"), true));
	}

	private static String[] concat(String[] a, String b) {
		String[] c = Arrays.copyOf(a, a.length + 1);
		c[a.length] = b;
		return c;
	}

	/** a meta group without a Transfer Syntax UID: the data set is read as explicit VR little endian */
	@Test
	public void headerWithoutTransferSyntax() throws Exception {
		byte[] b = Files.readAllBytes(dump2dcm(tmp, DUMP, "+te").toPath());
		// (0002,0010) becomes (0002,0016)
		b[new String(b, "ISO-8859-1").indexOf("\u0002\u0000\u0010\u0000UI") + 2] = 0x16;
		check(new DicomReader().read(new ByteArrayInputStream(b)));
	}

	@Test
	public void readsWithoutPixelData() throws Exception {
		DicomObject o = read(dump2dcm(tmp, DUMP, "+te"), false);
		assertEquals(-1, o.getSize(1184));
		assertEquals(2, o.getI(466));
	}

	@Test
	public void listenersSeeAndSteerWhatIsRead() throws Exception {
		File file = dump2dcm(tmp, DUMP, "+te", "-e");
		final List seen = new ArrayList();
		final List items = new ArrayList();
		DicomReader reader = new DicomReader();
		reader.addTagReadListener(new TagDataReadListener() {
			public void afterHeader(TagReadEvent e) {
			}

			public void afterData(TagReadEvent e) {
				seen.add(DumpUtils.tagString(e.getGroup(), e.getElement()) + e.getDataElement().getString(0, true));
			}
		});
		reader.addTagReadListener(new TagReadListener() {
			public void afterHeader(TagReadEvent e) {
				e.setDataReadStatus(TagReadEvent.SKIP_TAG);
			}
		}, 466);
		reader.addTagReadListener(new TagReadListener() {
			public void afterHeader(TagReadEvent e) {
				e.setStopReading(true);
			}
		}, 891);
		reader.addSequenceItemReadListener(new SequenceItemReadListener() {
			public void afterSequenceItem(SequenceItemReadEvent e) {
				items.add(e.getSequenceItem().get(892));
			}
		}, 891);
		DicomObject o = reader.read(new FileInputStream(file));

		assertTrue(seen.contains("(0010,0010)Doe^John"));
		assertTrue(seen.contains("(300A,0071)7"));
		assertEquals(-1, o.getSize(466));
		assertEquals(Arrays.asList(new Object[] { Integer.valueOf(7) }), items);
		// reading stopped after the sequence
		assertEquals(1, o.getSize(891));
		assertEquals(-1, o.getSize(1184));
	}

	@Test
	public void failsOnWhatIsNotDicom() throws Exception {
		byte[] text = "This is not a DICOM file, but a plain text of more than 132 bytes. 0123456789 0123456789 0123456789 0123456789 0123456789 0123456789."
				.getBytes("US-ASCII");
		assertFalse(new DicomReader().checkIfDicomFile(new ByteArrayInputStream(text)));
		try {
			new DicomReader().read(new ByteArrayInputStream(text), 8194, true);
			fail();
		} catch (DicomException e) {
			assertTrue(e.getMessage().contains("VR"));
		}
		try {
			UID.getUIDEntry("1.2.3.4");
			fail();
		} catch (UnknownUIDException e) {
		}
		try {
			UID.getUIDEntry(12345);
			fail();
		} catch (IllegalValueException e) {
		}
	}

	@Test
	public void truncatedStreams() throws Exception {
		byte[] b = Files.readAllBytes(dump2dcm(tmp, DUMP, "+te").toPath());

		// cut within the pixel data: what was read before stays
		DicomObject o = new DicomReader().read(new ByteArrayInputStream(b, 0, b.length - 2));
		assertEquals(7, ((DicomObject) o.get(891)).getI(892));
		assertNull(o.get(1184));

		// cut within the file meta information
		try {
			new DicomReader().read(new ByteArrayInputStream(b, 0, 150));
			fail();
		} catch (EOFException e) {
		}
	}
}
