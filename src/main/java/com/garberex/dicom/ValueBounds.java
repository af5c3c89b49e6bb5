package com.garberex.dicom;

/**
 * Finds the text of a value without its padding.
 */
class ValueBounds {

	/**
	 * @return {offset, length} of the value without trailing spaces and NULs, and without
	 *         leading spaces except for ST, LT and UT
	 */
	static int[] getBounds(byte[] v, int vr) {
		int start = 0;
		int end = v.length;
		while (end > 0 && (v[end - 1] == ' ' || v[end - 1] == 0))
			end--;
		if (vr != 13 && vr != 18 && vr != 27)
			while (start < end && v[start] == ' ')
				start++;
		return new int[] { start, end - start };
	}
}
