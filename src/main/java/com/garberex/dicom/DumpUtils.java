package com.garberex.dicom;

import java.util.Enumeration;

/**
 * Text forms of tags, values and whole DicomObjects, one element a line:
 * "(0010,0010) PN [Doe^John]  # Patient's Name".
 */
public class DumpUtils {

	private boolean descriptions;
	private boolean allBytes;

	/**
	 * @param descriptions append the dictionary description to each line
	 * @param allBytes show every byte of binary values, not only the first 12
	 */
	public DumpUtils(boolean descriptions, boolean allBytes) {
		this.descriptions = descriptions;
		this.allBytes = allBytes;
	}

	/**
	 * Dumps the file meta information, if any, and the data set, items indented.
	 */
	public void dump(DicomObject dicomObject, StringBuffer sb) {
		if (dicomObject.getFileMetaInformation() != null)
			dump(dicomObject.getFileMetaInformation(), sb, "");
		dump(dicomObject, sb, "");
	}

	private void dump(DicomObject dicomObject, StringBuffer sb, String indent) {
		for (Enumeration e = dicomObject.enumerateVRs(false); e.hasMoreElements();) {
			DataElement el = (DataElement) e.nextElement();
			sb.append(indent).append(tagString(el.getGroup(), el.getElement())).append(' ')
					.append(DDict.getTypeName(el.getVR()).substring(0, 2)).append(' ');
			if (el.getVR() != 10) {
				sb.append('[');
				for (int i = 0; i < el.size(); i++)
					sb.append(i > 0 ? "\\" : "").append(valueString(el, i));
				sb.append(']');
			}
			if (descriptions)
				sb.append("  # ").append(DDict.getDescription(el.getTag()));
			sb.append('\n');
			if (el.getVR() == 10) {
				for (int i = 0; i < el.size(); i++) {
					sb.append(indent).append("  ").append(tagString(0xFFFE, 0xE000)).append(" item ").append(i + 1).append('\n');
					dump((DicomObject) el.getValue(i), sb, indent + "    ");
				}
			}
		}
	}

	private String valueString(DataElement el, int i) {
		int vr = el.getVR();
		if (!allBytes || (vr != 0 && vr != 8 && vr != 22 && vr != 24))
			return el.getString(i, true);
		byte[] b = (byte[]) el.getValue(i);
		StringBuffer sb = new StringBuffer();
		for (int j = 0; j < b.length; j++)
			sb.append(j > 0 ? "\\" : "").append(toHexString(b[j]));
		return sb.toString();
	}

	/**
	 * @return "(gggg,eeee)" in upper case hex
	 */
	public static String tagString(int group, int element) {
		return "(" + toHexString(group, 4) + "," + toHexString(element, 4) + ")";
	}

	/**
	 * @return the tagString followed by the dictionary description
	 */
	public static String tagDescriptionString(int group, int element) {
		return tagString(group, element) + " " + DDict.getDescription(DDict.lookupDDict(group, element));
	}

	/**
	 * @return the two hex digits of b
	 */
	public static String toHexString(byte b) {
		return toHexString(b & 0xFF, 2);
	}

	/**
	 * @return the upper case hex form of v, left padded with zeros to at least width digits
	 */
	public static String toHexString(int v, int width) {
		StringBuffer sb = new StringBuffer(Integer.toHexString(v).toUpperCase());
		while (sb.length() < width)
			sb.insert(0, '0');
		return sb.toString();
	}
}
