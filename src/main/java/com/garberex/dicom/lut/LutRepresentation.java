/*
 * The two ways LUT descriptor values can be interpreted, chosen by the codes 0 and 1.
 */
package com.garberex.dicom.lut;

public class LutRepresentation {

	private LutRepresentation(String n) {
		name = n;
	}

	public String toString() {
		return name;
	}

	private final String name;

	public static final LutRepresentation UNSIGNED_INTEGER = new LutRepresentation(
			"UNSIGNED_INTEGER");

	public static final LutRepresentation TWOS_COMPLEMENT = new LutRepresentation(
			"TWOS_COMPLEMENT");

	/**
	 * Other codes return null, and the Lut constructor then treats that as unsigned.
	 */
	public static LutRepresentation fromCode(int code) {
		switch (code) {
		case 0:
			return UNSIGNED_INTEGER;
		case 1:
			return TWOS_COMPLEMENT;
		}
		return null;
	}
}
