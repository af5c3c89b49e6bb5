/*
 * Builds small 16-bit images, saves them as DICOM files or fragments, runs Dicom2Opg on them from
 * command-line arguments or a path, and compares the text .opg output. Each frame becomes one file
 * named after the input plus an underscore and the frame index, written to the output directory or
 * beside the input. The tests cover rescaling, multi-frame and folder input, clashes with existing
 * output, standard output mode, unknown properties, non-DICOM input and colour images; the failing
 * cases leave no output behind.
 */
package com.syvetia.pts.tools.dicom2opg;

import static org.junit.Assert.*;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syvetia.icompx.dicom.utilities.jdt.DicomUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Dicom2OpgTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The tool writes platform line separators, so expected texts built with \n are converted
	 * before comparing.
	 */
	private static final String NL = System.getProperty("line.separator");

	/** a 16-bit image of pFrames frames, rescaled when pSlope is given */
	public static DicomObject image(int pRows, int pColumns, boolean pSigned, String pSlope, int... pValues) throws DicomException {
		DicomObject o = new DicomObject();
		o.set(62, "1.2.840.10008.5.1.4.1.1.481.2");
		o.set(63, "1.2.3.4.5");
		o.set(464, Integer.valueOf(pValues.length / pRows / pColumns));
		o.set(466, Integer.valueOf(pRows));
		o.set(467, Integer.valueOf(pColumns));
		o.set(475, Integer.valueOf(16));
		o.set(476, Integer.valueOf(16));
		o.set(478, Integer.valueOf(pSigned ? 1 : 0));
		if (pSlope != null) {
			o.set(470, "2");
			o.append(470, "1.5");
			o.set(490, pSlope);
			o.set(489, "-10");
		}
		byte[] pixels = new byte[pValues.length * 2];
		// Values are stored little-endian, low byte first: 300 becomes 0x2C then 0x01, and -32768
		// becomes 0x00 then 0x80, which reads back as -32768 only when tag 478 marks the pixels as
		// signed.
		for (int i = 0; i < pValues.length; i++) {
			pixels[2 * i] = (byte) pValues[i];
			pixels[2 * i + 1] = (byte) (pValues[i] >> 8);
		}
		o.set(1184, pixels);
		return o;
	}

	public static File save(DicomObject pImage, File pFile) {
		// Fails the calling test at once if save reports an error; the file is returned for
		// chaining.
		assertNull(DicomUtilities.save(pImage, pFile.getPath()));
		return pFile;
	}

	static String read(File pFile) throws Exception {
		return new String(Files.readAllBytes(pFile.toPath()), "UTF-8");
	}

	@Test
	public void convertsSignedRescaledImageFromArguments() throws Exception {
		// Two rows of three values: -2 * 0.5 - 10 = -11.0 and -32768 * 0.5 - 10 = -16394.0,
		// matching the first and fifth values of the expected body.
		File dcm = save(image(2, 3, true, "0.5", -2, 0, 1, 300, -32768, 7), tmp.newFile("dose.dcm"));
		File out = new File(tmp.getRoot(), "out");
		// out does not exist beforehand, yet the output appears inside it.
		new Dicom2Opg().process(new String[] { "--outputDir=" + out, dcm.getPath() });
		String expected = "<opimrtascii>\n\n<asciiheader>\nSeparator:\t[TAB]\nWorkspace Name:\t\nFile Name:\tdose.dcm\n"
				+ "Image Name:\tdose_0\nRadiation Type:\t\nEnergy:\t\nSSD:\t\nSID:\t\nField Size Cr:\t\nField Size In:\t\n"
				+ "Data Type:\t\nData Factor:\t1.000\nData Unit:\t\nLength Unit:\tmm\nPlane:\tXY\nNo. of Columns:\t3\n"
				+ "No. of Rows:\t2\nNumber of Bodies:\t1\nOperators Note:\t\n</asciiheader>\n\n<asciibody>\n"
				+ "Plane Position:\t0.00 mm\n\nX[mm]\t0.00\t1.50\t3.00\nY[mm]\n0.00\t-11.0\t-10.0\t-9.5\n"
				+ "2.00\t140.0\t-16394.0\t-6.5\n</asciibody>\n\n</opimrtascii>\n";
		assertEquals(expected.replace("\n", NL), read(new File(out, "dose_0.opg")));
	}

	@Test
	public void convertsEachFrameOfTheFilesAndFragmentsOfAFolder() throws Exception {
		File dir = tmp.newFolder("in");
		// Four values over one row of two columns give two frames, written as multi_0 and multi_1;
		// the unsigned values 65535 and 40000 stay positive.
		save(image(1, 2, false, null, 1, 65535, 2, 40000), new File(dir, "multi.dcm"));
		DicomUtilities.saveAsDicomFragment(image(1, 1, true, null, -5), new File(dir, "frag.dcmf").getPath());
		// A folder path converts every file and fragment in it and writes the output beside them.
		new Dicom2Opg().processFile(dir.getPath());
		assertTrue(read(new File(dir, "multi_0.opg")).contains(NL + "0.00\t1\t65535" + NL));
		assertTrue(read(new File(dir, "multi_1.opg")).contains(NL + "0.00\t2\t40000" + NL));
		assertTrue(read(new File(dir, "frag_0.opg")).contains(NL + "0.00\t-5" + NL));
	}

	@Test
	public void existingOutputFailsUnlessOverwriteOrTimestampSuffix() throws Exception {
		File dir = tmp.newFolder("in");
		File dcm = save(image(1, 1, false, null, 3), new File(dir, "a.dcm"));
		File opg = new File(dir, "a_0.opg");
		Files.write(opg.toPath(), "old".getBytes());
		Dicom2Opg converter = new Dicom2Opg();
		try {
			// a_0.opg already exists, so by default the conversion throws and leaves that file
			// untouched.
			converter.processFile(dcm.getPath());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("already exists"));
		}
		assertEquals("old", read(opg));
		Properties props = converter.getProperties();
		// With a timestamp suffix, the new output goes to a third file and the old one is kept.
		props.setProperty(Dicom2Opg.CfgProperties.suffixTimestampIfNotUnique.name(), "true");
		converter.setProperties(props);
		converter.processFile(dcm.getPath());
		assertEquals("old", read(opg));
		assertEquals(3, dir.list().length);
		// Arguments without a file only set the property; the folder still holds three entries
		// after the overwrite.
		converter.process(new String[] { "--overwrite=true" });
		converter.processFile(dcm.getPath());
		assertTrue(read(opg).startsWith("<opimrtascii>"));
		assertEquals(3, dir.list().length);
	}

	@Test
	public void standardOutputStaysOpen() throws Exception {
		File dcm = save(image(1, 1, false, null, 9), tmp.newFile("s.dcm"));
		PrintStream stdout = System.out;
		// System.out is replaced so that the tool's output can be captured, and it is restored in
		// finally.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bytes);
		System.setOut(out);
		try {
			new Dicom2Opg().process(new String[] { "--useStdOut=true", dcm.getPath() });
			System.out.println("after");
		} finally {
			System.setOut(stdout);
		}
		// checkError stays false and "after" still arrives, so the tool did not close standard
		// output; nothing is written to the folder.
		assertFalse(out.checkError());
		assertTrue(bytes.toString().contains(NL + "0.00\t9" + NL + "</asciibody>"));
		assertTrue(bytes.toString().endsWith("after" + NL));
		assertEquals(1, tmp.getRoot().list().length);
	}

	@Test
	public void rejectsUnknownPropertiesAndFilesThatAreNotDicom() throws Exception {
		try {
			// Property names are case sensitive: outputdir is not outputDir, and the error reports
			// it by name.
			new Dicom2Opg().process(new String[] { "--outputdir=x" });
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("outputdir"));
		}
		File text = tmp.newFile("text.dcm");
		FileOutputStream out = new FileOutputStream(text);
		out.write("this is not a DICOM file".getBytes());
		out.close();
		try {
			new Dicom2Opg().processFile(text.getPath());
			fail();
		} catch (DicomException e) {
			// The error names the file that could not be parsed, and no output is left behind.
			assertTrue(e.getMessage(), e.getMessage().contains("text.dcm"));
		}
		assertEquals(1, tmp.getRoot().list().length);
	}

	@Test
	public void rejectsColourImages() throws Exception {
		DicomObject rgb = image(1, 2, false, null, 0x0201, 0x0403, 0x0605);
		// These tag values turn the image into an 8-bit RGB one, which the tool refuses with an
		// error naming Samples per Pixel.
		rgb.set(461, Integer.valueOf(3));
		rgb.set(462, "RGB");
		rgb.set(463, Integer.valueOf(0));
		rgb.set(464, Integer.valueOf(1));
		rgb.set(475, Integer.valueOf(8));
		rgb.set(476, Integer.valueOf(8));
		File dcm = save(rgb, tmp.newFile("rgb.dcm"));
		try {
			new Dicom2Opg().processFile(dcm.getPath());
			fail();
		} catch (DicomException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Samples per Pixel"));
		}
		assertEquals(1, tmp.getRoot().list().length);
	}
}
