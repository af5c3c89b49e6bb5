package com.garberex.dicom;

/**
 * Swaps the bytes of 16-bit words, between little and big endian order.
 */
class ByteArrayTransform {

	static void apply(byte[] b) {
		for (int i = 0; i + 1 < b.length; i += 2) {
			byte t = b[i];
			b[i] = b[i + 1];
			b[i + 1] = t;
		}
	}
}
