/*
 * Exercises DicomUtilities on a small object built by plan(). The first test saves it with file
 * meta information, in the data-set form and as a fragment, and parses each back. The second
 * covers typed getters, copy and clone helpers, dictionary entries, value validation, and tag and
 * date helpers. Round trips are compared through the text dump, so any change in the dumped
 * attributes shows up as a mismatch.
 */
package com.syvetia.icompx.dicom.utilities.jdt;

import static org.junit.Assert.*;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.syvetia.icompx.dicom.utilities.DicomRepresentation;

import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DicomUtilitiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds a patient name, Rows 2, two Pixel Spacing values, and sequence 891 whose item nests
	 * sequence 1075 with an item where 1076 is 3, the value findReferencingFraction matches.
	 */
	static DicomObject plan() throws Exception {
		DicomObject o = new DicomObject();
		o.set(62, "1.2.840.10008.5.1.4.1.1.481.2");
		o.set(63, "1.2.3");
		o.set(147, new Person("Doe^John"));
		o.set(466, Integer.valueOf(2));
		o.set(470, "0.5");
		o.append(470, "0.25");
		DicomObject beam = new DicomObject();
		beam.set(1076, Integer.valueOf(3));
		DicomObject group = new DicomObject();
		group.set(892, Integer.valueOf(1));
		group.append(1075, beam);
		o.append(891, group);
		return o;
	}

	static String text(DicomObject pObject) {
		return DicomRepresentation.toString(pObject, false);
	}

	/** whether this process holds the file open */
	static boolean open(String pPath) throws Exception {
		// Relies on /proc/self/fd, which Linux provides; each entry resolves to the path its
		// descriptor refers to.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().equals(new File(pPath).getCanonicalPath()))
				return true;
		return false;
	}

	@Test
	public void savesAndParsesFilesDataSetsAndFragments() throws Exception {
		String expected = text(plan());
		String file = new File(tmp.getRoot(), "f.dcm").getPath();
		// save returns null on success and a non-null result on failure, as the missing folder at
		// the end shows.
		assertNull(DicomUtilities.save(plan(), file));
		assertEquals(expected, text(DicomUtilities.parseFile(file)));
		// Only the file written by the two-argument save is asserted to carry file meta
		// information.
		assertNotNull(DicomUtilities.parseFile(file).getFileMetaInformation());
		String dataSet = new File(tmp.getRoot(), "d.dcm").getPath();
		// The three-argument form with false writes the data-set form, which parseFile still
		// reads; afterwards no descriptor of this process may still refer to the file.
		assertNull(DicomUtilities.save(plan(), dataSet, false));
		assertEquals(expected, text(DicomUtilities.parseFile(dataSet)));
		assertFalse(open(dataSet));
		File fragment = new File(tmp.getRoot(), "f.dcmf");
		DicomUtilities.saveAsDicomFragment(plan(), fragment.getPath());
		// parseDicomFileOrFragment reads both fragments and full files and returns null for an
		// empty text file.
		assertEquals(expected, text(DicomUtilities.parseDicomFileOrFragment(fragment)));
		assertEquals(expected, text(DicomUtilities.parseDicomFileOrFragment(new File(file))));
		assertNull(DicomUtilities.parseDicomFileOrFragment(tmp.newFile("x.txt")));
		// With true, a missing file yields null.
		assertNull(DicomUtilities.parseFile(new File(tmp.getRoot(), "missing.dcm").getPath(), true));
		assertNotNull(DicomUtilities.save(plan(), new File(tmp.getRoot(), "no/such.dcm").getPath()));
	}

	@Test
	public void typedAccessCopiesAndDictionaryHelpers() throws Exception {
		DicomObject o = plan();
		// Index 1 selects the second Pixel Spacing value.
		assertEquals(Double.valueOf(0.25), DicomUtilities.asDouble(o, 470, 1));
		assertEquals(Integer.valueOf(2), DicomUtilities.asInteger(o, 466));
		assertEquals("Doe^John", DicomUtilities.asString(o, 147));
		// Rows holds an Integer, so asString gives null rather than converting it.
		assertNull(DicomUtilities.asString(o, 466));
		assertEquals(1, DicomUtilities.findReferencingFraction(o, 3).size());
		assertTrue(DicomUtilities.findReferencingFraction(o, 4).isEmpty());

		DicomObject copy = new DicomObject();
		copy.set(466, Integer.valueOf(9));
		// Copies Pixel Spacing and the name. setIfNull keeps the 9 already in Rows, and
		// copyTagOrEmpty adds an empty Instance_Number because plan() has no tag 430.
		DicomUtilities.copyTags(o, copy, new int[] { 470, 147 });
		DicomUtilities.setIfNull(copy, 466, Integer.valueOf(5));
		DicomUtilities.copyTagOrEmpty(o, copy, 430);
		assertEquals("(0010,0010)PN Patient_s_Name : Doe^John\n(0020,0013)IS Instance_Number : []\n"
				+ "(0028,0010)US Rows : 9\n(0028,0030)DS Pixel_Spacing : [0.5  / 0.25 ]\n", text(copy));
		// The clone is independent: changing Rows on it leaves the original at 2.
		DicomObject clone = (DicomObject) DicomUtilities.clone(o);
		assertEquals(text(o), text(clone));
		clone.set(466, Integer.valueOf(4));
		assertEquals(Integer.valueOf(2), DicomUtilities.asInteger(o, 466));

		int fd = DicomUtilities.addDDictEntry(0x0009, 0x1001, 20, "Test Double");
		// Registering the same entry twice returns the same tag.
		assertEquals(fd, DicomUtilities.addDDictEntry(0x0009, 0x1001, 20, "Test Double"));
		assertEquals("(0009,1001) FD Test Double", DicomUtilities.getEntryDesc(fd));
		assertEquals("(0029,0010) UNKNOWN_TAG", DicomUtilities.getEntryDesc(0x0029, 0x0010));
		// VR code 20 is FD, so "1.5" is valid; with true as the last argument, null and empty
		// values are accepted.
		assertNull(DicomUtilities.validateValue("1.5", 20, false));
		assertNotNull(DicomUtilities.validateValue("x", 15, false));
		assertNull(DicomUtilities.validateValue(null, 15, true));
		assertNull(DicomUtilities.validateValue("", 11, true));
		assertTrue(DicomUtilities.dumpSopClassUID(o).contains("Type : 1 SOPClass"));
		// getAT packs group and element into one int, which the two getters split back.
		int at = DicomUtilities.getAT(0x0028, 0x0010, true);
		assertEquals(0x0028, DicomUtilities.getGroupFromAT(at, true));
		assertEquals(0x0010, DicomUtilities.getElementFromAT(at, true));
		// The time string 1030 becomes 10:30 on the given day, formatted in the default time zone.
		assertEquals("2024-01-02 10:30", new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(DicomUtilities.extractDate(new DDate("20240102"), "1030")));
		// dump lists Rows of plan() as a US value in brackets.
		assertTrue(DicomUtilities.dump(o).contains("(0028,0010) US [2]"));
	}
}
