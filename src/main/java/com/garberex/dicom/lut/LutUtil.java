package com.garberex.dicom.lut;

import com.garberex.dicom.util.ByteUtils;

class LutUtil {

	/**
	 * Sign-extends the low 16 bits for TWOS_COMPLEMENT; otherwise they are taken unsigned.
	 */
	static int applyRepresentation(int value, LutRepresentation representation) {
		return representation == LutRepresentation.TWOS_COMPLEMENT ? (short) value : value & 0xFFFF;
	}

	/**
	 * One entry of OW lut data, which is held little endian: the first byte is the low one.
	 */
	static int combineBytes(byte lo, byte hi) {
		return ByteUtils.combineBytes(hi, lo);
	}
}
