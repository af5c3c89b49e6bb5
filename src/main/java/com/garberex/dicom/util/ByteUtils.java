package com.garberex.dicom.util;

/**
 * Operations on bytes.
 */
public class ByteUtils {

	/**
	 * @return the unsigned 16-bit value of the two bytes
	 */
	public static int combineBytes(byte hi, byte lo) {
		return (hi & 0xFF) << 8 | (lo & 0xFF);
	}
}
