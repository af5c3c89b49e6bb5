/*
 * Maps small integer indices to dictionary entries and back, and two-letter VR names to type
 * codes. The static initializer fills every table once, at class load: add splits a packed 32-bit
 * tag into group and element, and put records the entry under its index in entries and the index
 * under the packed tag in indices, so that lookups by index and lookups by group and element stay
 * in step. The index-based getters read entries, while lookupDDict and getTypeCode(group, element)
 * read indices. addEntry extends the same tables at run time, taking the next index past the
 * highest one used so far.
 */
package com.garberex.dicom;

import java.util.HashMap;

/**
 * The data dictionary. A tag is named by its index here (getGroup/getElement give its group and
 * element); a VR by its type code: 0 UN, 1 UL, 2 UI, 3 US, 4 AE, 5 AT, 6 LO, 7 SH, 8 OB, 9 CS,
 * 10 SQ, 11 DA, 12 TM, 13 ST, 14 PN, 15 IS, 16 DS, 17 AS, 18 LT, 19 SL, 20 FD, 21 US or SS,
 * 22 OW or OB, 23 SS, 24 OW, 25 none (item tags), 26 FL, 27 UT, 28 DT, 29 OF.
 * The indices are in tag order; the table holds the tags the toolkit and its users work with.
 */
public class DDictBase {

	/**
	 * Position in this array is the type code, so getTypeName(21) gives "US_SS". Names longer than
	 * two letters stand for ambiguous or absent VRs and cannot come from an explicit VR in a
	 * stream.
	 */
	private static final String[] typeNames = { "UN", "UL", "UI", "US", "AE", "AT", "LO", "SH",
			"OB", "CS", "SQ", "DA", "TM", "ST", "PN", "IS", "DS", "AS", "LT", "SL", "FD", "US_SS",
			"OW_OB", "SS", "OW", "NONE", "FL", "UT", "DT", "OF" };

	/**
	 * Only the codes that the static initializer and getTypeCode need are named here; the other
	 * codes are used only as array positions.
	 */
	private static final int UN = 0, UL = 1, UI = 2, US = 3, AE = 4, AT = 5, LO = 6, SH = 7,
			OB = 8, CS = 9, SQ = 10, DA = 11, TM = 12, PN = 14, IS = 15, DS = 16, AS = 17,
			US_SS = 21, OW_OB = 22, OW = 24, NONE = 25;

	/** explicit VR codes; the newer VRs with a 4-byte length are read as UN */
	private static final HashMap typeCodes = new HashMap();

	/**
	 * Integer index to DDictEntry; getGroup, getElement, getTypeCode(int) and getDescription all
	 * read this map.
	 */
	private static final HashMap entries = new HashMap();
	/**
	 * Packed tag (group << 16 | element) to Integer index. It is written with the same packing
	 * that lookupDDict reads, so groups from 0x8000 up give negative keys on both sides and still
	 * match.
	 */
	private static final HashMap indices = new HashMap();
	/**
	 * One past the highest index ever put. The table has gaps, such as 24 to 26, and these are
	 * never filled, because addEntry only takes this value.
	 */
	private static int nextIndex = 0;

	static {
		// The two-character filter leaves out US_SS, OW_OB and NONE. The explicit names US, OW and
		// OB therefore map only to their single codes 3, 24 and 8.
		for (int i = 0; i < typeNames.length; i++)
			if (typeNames[i].length() == 2)
				typeCodes.put(typeNames[i], new Integer(i));
		// These VRs have no code of their own. getTypeCode(String) gives them 0 (UN), so their
		// values are read as undecoded bytes rather than rejected.
		String[] newer = { "OD", "OL", "OV", "SV", "UC", "UR", "UV" };
		for (int i = 0; i < newer.length; i++)
			typeCodes.put(newer[i], new Integer(UN));

		// Each call gives an index, the tag packed as 0xggggeeee, the type code, the description
		// and the value multiplicity. An index that is not in increasing tag order still works,
		// because every lookup goes through the maps.
		add(0, 0x00000000, UL, "Command Group Length", "1");
		add(1, 0x00000002, UI, "Affected SOP Class UID", "1");
		add(2, 0x00000003, UI, "Requested SOP Class UID", "1");
		add(3, 0x00000100, US, "Command Field", "1");
		add(4, 0x00000110, US, "Message ID", "1");
		add(5, 0x00000120, US, "Message ID Being Responded To", "1");
		add(6, 0x00000600, AE, "Move Destination", "1");
		add(7, 0x00000700, US, "Priority", "1");
		add(8, 0x00000800, US, "Command Data Set Type", "1");
		add(9, 0x00000900, US, "Status", "1");
		add(10, 0x00000901, AT, "Offending Element", "1-n");
		add(11, 0x00000902, LO, "Error Comment", "1");
		add(12, 0x00000903, US, "Error ID", "1");
		add(13, 0x00001000, UI, "Affected SOP Instance UID", "1");
		add(14, 0x00001001, UI, "Requested SOP Instance UID", "1");
		add(15, 0x00001002, US, "Event Type ID", "1");
		add(16, 0x00001005, AT, "Attribute Identifier List", "1-n");
		add(17, 0x00001008, US, "Action Type ID", "1");
		add(18, 0x00001020, US, "Number of Remaining Sub-operations", "1");
		add(19, 0x00001021, US, "Number of Completed Sub-operations", "1");
		add(20, 0x00001022, US, "Number of Failed Sub-operations", "1");
		add(21, 0x00001023, US, "Number of Warning Sub-operations", "1");
		add(22, 0x00001030, AE, "Move Originator Application Entity Title", "1");
		add(23, 0x00001031, US, "Move Originator Message ID", "1");
		add(27, 0x00020000, UL, "File Meta Information Group Length", "1");
		add(28, 0x00020001, OB, "File Meta Information Version", "1");
		add(29, 0x00020002, UI, "Media Storage SOP Class UID", "1");
		add(30, 0x00020003, UI, "Media Storage SOP Instance UID", "1");
		add(31, 0x00020010, UI, "Transfer Syntax UID", "1");
		add(32, 0x00020012, UI, "Implementation Class UID", "1");
		add(33, 0x00020013, SH, "Implementation Version Name", "1");
		add(34, 0x00020016, AE, "Source Application Entity Title", "1");
		add(35, 0x00020100, UI, "Private Information Creator UID", "1");
		add(36, 0x00020102, OB, "Private Information", "1");
		add(38, 0x00041130, CS, "File-set ID", "1");
		add(39, 0x00041141, CS, "File-set Descriptor File ID", "1-8");
		add(40, 0x00041142, CS, "Specific Character Set of File-set Descriptor File", "1");
		add(41, 0x00041200, UL, "Offset of the First Directory Record of the Root Directory Entity", "1");
		add(42, 0x00041202, UL, "Offset of the Last Directory Record of the Root Directory Entity", "1");
		add(43, 0x00041212, US, "File-set Consistency Flag", "1");
		add(44, 0x00041220, SQ, "Directory Record Sequence", "1");
		add(45, 0x00041400, UL, "Offset of the Next Directory Record", "1");
		add(46, 0x00041410, US, "Record In-use Flag", "1");
		add(47, 0x00041420, UL, "Offset of Referenced Lower-Level Directory Entity", "1");
		add(48, 0x00041430, CS, "Directory Record Type", "1");
		add(49, 0x00041432, UI, "Private Record UID", "1");
		add(50, 0x00041500, CS, "Referenced File ID", "1-8");
		add(51, 0x00041510, UI, "Referenced SOP Class UID in File", "1");
		add(52, 0x00041511, UI, "Referenced SOP Instance UID in File", "1");
		add(53, 0x00041512, UI, "Referenced Transfer Syntax UID in File", "1");
		add(56, 0x00080005, CS, "Specific Character Set", "1-n");
		add(57, 0x00080008, CS, "Image Type", "2-n");
		add(59, 0x00080012, DA, "Instance Creation Date", "1");
		add(60, 0x00080013, TM, "Instance Creation Time", "1");
		add(62, 0x00080016, UI, "SOP Class UID", "1");
		add(63, 0x00080018, UI, "SOP Instance UID", "1");
		add(64, 0x00080020, DA, "Study Date", "1");
		add(65, 0x00080021, DA, "Series Date", "1");
		add(66, 0x00080022, DA, "Acquisition Date", "1");
		add(67, 0x00080023, DA, "Content Date", "1");
		add(70, 0x00080030, TM, "Study Time", "1");
		add(71, 0x00080031, TM, "Series Time", "1");
		add(72, 0x00080032, TM, "Acquisition Time", "1");
		add(73, 0x00080033, TM, "Content Time", "1");
		add(77, 0x00080050, SH, "Accession Number", "1");
		add(78, 0x00080052, CS, "Query/Retrieve Level", "1");
		add(79, 0x00080054, AE, "Retrieve AE Title", "1-n");
		add(81, 0x00080060, CS, "Modality", "1");
		add(82, 0x00080061, CS, "Modalities in Study", "1-n");
		add(84, 0x00080070, LO, "Manufacturer", "1");
		add(86, 0x00080080, LO, "Institution Name", "1");
		add(88, 0x00080090, PN, "Referring Physician's Name", "1");
		add(99, 0x00081030, LO, "Study Description", "1");
		add(102, 0x0008103E, LO, "Series Description", "1");
		add(115, 0x00081150, UI, "Referenced SOP Class UID", "1");
		add(116, 0x00081155, UI, "Referenced SOP Instance UID", "1");
		add(147, 0x00100010, PN, "Patient's Name", "1");
		add(148, 0x00100020, LO, "Patient ID", "1");
		add(149, 0x00100021, LO, "Issuer of Patient ID", "1");
		add(150, 0x00100030, DA, "Patient's Birth Date", "1");
		add(151, 0x00100032, TM, "Patient's Birth Time", "1");
		add(152, 0x00100040, CS, "Patient's Sex", "1");
		add(160, 0x00101010, AS, "Patient's Age", "1");
		add(425, 0x0020000D, UI, "Study Instance UID", "1");
		add(426, 0x0020000E, UI, "Series Instance UID", "1");
		add(427, 0x00200010, SH, "Study ID", "1");
		add(428, 0x00200011, IS, "Series Number", "1");
		add(429, 0x00200012, IS, "Acquisition Number", "1");
		add(430, 0x00200013, IS, "Instance Number", "1");
		add(437, 0x00200032, DS, "Image Position (Patient)", "3");
		add(439, 0x00200037, DS, "Image Orientation (Patient)", "6");
		add(443, 0x00200052, UI, "Frame of Reference UID", "1");
		add(461, 0x00280002, US, "Samples per Pixel", "1");
		add(462, 0x00280004, CS, "Photometric Interpretation", "1");
		add(463, 0x00280006, US, "Planar Configuration", "1");
		add(464, 0x00280008, IS, "Number of Frames", "1");
		add(465, 0x00280009, AT, "Frame Increment Pointer", "1-n");
		add(466, 0x00280010, US, "Rows", "1");
		add(467, 0x00280011, US, "Columns", "1");
		add(470, 0x00280030, DS, "Pixel Spacing", "2");
		add(475, 0x00280100, US, "Bits Allocated", "1");
		add(476, 0x00280101, US, "Bits Stored", "1");
		add(477, 0x00280102, US, "High Bit", "1");
		add(478, 0x00280103, US, "Pixel Representation", "1");
		add(487, 0x00281050, DS, "Window Center", "1-n");
		add(488, 0x00281051, DS, "Window Width", "1-n");
		add(489, 0x00281052, DS, "Rescale Intercept", "1");
		add(490, 0x00281053, DS, "Rescale Slope", "1");
		add(491, 0x00281054, LO, "Rescale Type", "1");
		add(494, 0x00281101, US_SS, "Red Palette Color Lookup Table Descriptor", "3");
		add(495, 0x00281102, US_SS, "Green Palette Color Lookup Table Descriptor", "3");
		add(496, 0x00281103, US_SS, "Blue Palette Color Lookup Table Descriptor", "3");
		add(498, 0x00281201, OW, "Red Palette Color Lookup Table Data", "1");
		add(499, 0x00281202, OW, "Green Palette Color Lookup Table Data", "1");
		add(500, 0x00281203, OW, "Blue Palette Color Lookup Table Data", "1");
		add(501, 0x00281221, OW, "Segmented Red Palette Color Lookup Table Data", "1");
		add(502, 0x00281222, OW, "Segmented Green Palette Color Lookup Table Data", "1");
		add(503, 0x00281223, OW, "Segmented Blue Palette Color Lookup Table Data", "1");
		add(505, 0x00283000, SQ, "Modality LUT Sequence", "1");
		add(506, 0x00283002, US_SS, "LUT Descriptor", "3");
		add(507, 0x00283003, LO, "LUT Explanation", "1");
		add(508, 0x00283004, LO, "Modality LUT Type", "1");
		add(509, 0x00283006, OW, "LUT Data", "1-n");
		add(510, 0x00283010, SQ, "VOI LUT Sequence", "1");
		add(780, 0x30060002, SH, "Structure Set Label", "1");
		add(862, 0x300A0002, SH, "RT Plan Label", "1");
		add(863, 0x300A0003, LO, "RT Plan Name", "1");
		add(891, 0x300A0070, SQ, "Fraction Group Sequence", "1");
		add(892, 0x300A0071, IS, "Fraction Group Number", "1");
		add(895, 0x300A0078, IS, "Number of Fractions Planned", "1");
		add(897, 0x300A0080, IS, "Number of Beams", "1");
		add(910, 0x300A00B0, SQ, "Beam Sequence", "1");
		add(913, 0x300A00C0, IS, "Beam Number", "1");
		add(914, 0x300A00C2, LO, "Beam Name", "1");
		add(1074, 0x300C0002, SQ, "Referenced RT Plan Sequence", "1");
		add(1075, 0x300C0004, SQ, "Referenced Beam Sequence", "1");
		add(1076, 0x300C0006, IS, "Referenced Beam Number", "1");
		add(1081, 0x300C0022, IS, "Referenced Fraction Group Number", "1");
		// Pixel Data is OW_OB because its VR depends on the transfer syntax and on Bits Allocated;
		// it is not fixed by the tag.
		add(1184, 0x7FE00010, OW_OB, "Pixel Data", "1");
		add(1505, 0x54001010, OW_OB, "Waveform Data", "1");
		// These are the highest indices in the table, so nextIndex is 2441 once the static block
		// has run.
		add(2439, 0x00100022, CS, "Type of Patient ID", "1");
		add(2440, 0x00100024, SQ, "Issuer of Patient ID Qualifiers Sequence", "1");
	}

	/**
	 * The unsigned shift keeps the group from being sign-extended. For example, 0x7FE00010 gives
	 * group 0x7FE0 and element 0x0010, and a tag such as 0xFFFEE000 would still give the positive
	 * group 0xFFFE.
	 */
	private static void add(int index, int tag, int type, String description, String vm) {
		put(index, new DDictEntry(tag >>> 16, tag & 0xFFFF, type, description, vm));
	}

	private static void put(int index, DDictEntry entry) {
		Integer i = new Integer(index);
		entries.put(i, entry);
		// The reverse key is built from the entry itself rather than from the tag passed to add,
		// so entries that come in through addEntry are indexed in the same way.
		indices.put(new Integer(entry.getGroup() << 16 | entry.getElement()), i);
		// Taking the maximum lets the static calls come in any order and still leave nextIndex
		// past every used index.
		nextIndex = Math.max(nextIndex, index + 1);
	}

	/**
	 * Unlike getTypeCode(int) and getDescription, this fails on an unknown index.
	 * Integer.MAX_VALUE from lookupDDict is one such index, so callers must check for it before
	 * asking for a group or element.
	 */
	private static DDictEntry entry(int tag) {
		DDictEntry entry = (DDictEntry) entries.get(new Integer(tag));
		if (entry == null)
			throw new IllegalArgumentException("no dictionary entry for tag " + tag);
		return entry;
	}

	/**
	 * @return the index of (group,element), or Integer.MAX_VALUE if it is not in the dictionary
	 */
	public static int lookupDDict(int group, int element) {
		// For example, (0x0010, 0x0010) packs to 0x00100010, which was put by the Patient's Name
		// entry and gives 147.
		Integer index = (Integer) indices.get(new Integer(group << 16 | element));
		return index == null ? Integer.MAX_VALUE : index.intValue();
	}

	public static int getGroup(int tag) {
		return entry(tag).getGroup();
	}

	public static int getElement(int tag) {
		return entry(tag).getElement();
	}

	/**
	 * @return the VR of the dictionary entry, 0 (UN) if there is none
	 */
	public static int getTypeCode(int tag) {
		DDictEntry entry = (DDictEntry) entries.get(new Integer(tag));
		// An unknown index, including Integer.MAX_VALUE, falls back to UN, so the result of
		// lookupDDict can be passed straight in.
		return entry == null ? UN : entry.getType();
	}

	/**
	 * @return the VR of (group,element): group lengths are UL, item tags NONE, private creators
	 *         LO, the repeating groups 50xx and 60xx are those of 5000 and 6000, others UN
	 */
	public static int getTypeCode(int group, int element) {
		// This is tested first, so every element 0 is a group length: (0x0009,0x0000) and
		// (0xFFFE,0x0000) give UL rather than LO or NONE.
		if (element == 0)
			return UL;
		if (group == 0xFFFE)
			return NONE;
		// Private creator elements sit in odd groups at elements 0x10 to 0xFF. (0x0009,0x0010)
		// gives LO, while (0x0009,0x1001) falls through to the table and ends as UN.
		if ((group & 1) == 1 && element >= 0x10 && element <= 0xFF)
			return LO;
		// This folds repeating groups onto their base group. For example, (0x6002,0x3000) is
		// looked up as (0x6000,0x3000), and the result is UN if the base tag is not in the table.
		if ((group & 0xFF00) == 0x5000 || (group & 0xFF00) == 0x6000)
			group &= 0xFF00;
		return getTypeCode(lookupDDict(group, element));
	}

	/**
	 * @param vr the two characters of an explicit VR
	 */
	public static int getTypeCode(String vr) throws DicomException {
		// Lookup is exact and case-sensitive: only two-letter names from typeNames or the newer
		// list are found, so "US_SS" or "us" throws.
		Integer code = (Integer) typeCodes.get(vr);
		if (code == null)
			throw new DicomException("unknown VR '" + vr + "'");
		return code.intValue();
	}

	/**
	 * @return the VR name; its first two characters are the explicit VR
	 */
	public static String getTypeName(int vr) {
		// Codes outside 0 to 29 come back as "??" rather than throwing, so dump code can print any
		// stored code.
		return vr >= 0 && vr < typeNames.length ? typeNames[vr] : "??";
	}

	public static String getTypeCodeName(int vr) {
		// For example, 10 gives "SQ (10)".
		return getTypeName(vr) + " (" + vr + ")";
	}

	public static String getDescription(int tag) {
		DDictEntry entry = (DDictEntry) entries.get(new Integer(tag));
		// Unknown indices give "unknown tag" rather than throwing, unlike getGroup and getElement.
		return entry == null ? "unknown tag" : entry.getDescription();
	}

	/**
	 * Adds an entry at the next free index.
	 * @return the index of the new entry
	 * @throws DicomException if the tag is in the dictionary already
	 */
	public static synchronized int addEntry(DDictEntry entry) throws DicomException {
		// Duplicates are judged by group and element only. An entry whose description or VR
		// differs from one already in the table is still rejected, and the existing entry is left
		// unchanged.
		if (lookupDDict(entry.getGroup(), entry.getElement()) != Integer.MAX_VALUE)
			throw new DicomException(entry.getGroup(), entry.getElement(), "already in the dictionary");
		// Right after class load this is 2441, and each successful call raises it by one through
		// put.
		int index = nextIndex;
		put(index, entry);
		return index;
	}
}
