package com.garberex.dicom.lut;

public class NumberParser {

	/**
	 * Reads the first of the backslash-separated values of a DS text. Null, blank or bad text
	 * gives null.
	 */
	public static Double parseDouble(String s) {
		if (s == null) {
			return null;
		}
		int i = s.indexOf('\\');
		s = (i >= 0 ? s.substring(0, i) : s).trim();
		try {
			return s.length() == 0 ? null : Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
