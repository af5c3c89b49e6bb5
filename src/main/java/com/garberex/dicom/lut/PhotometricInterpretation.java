/*
 * Named photometric interpretations with case-insensitive lookup. Each constructor adds its
 * instance to byName under the lower-cased name, so byName must be declared above the constants.
 * Lookup works only after the class is initialized, because that is when every constant has been
 * added.
 */
package com.garberex.dicom.lut;

import java.util.HashMap;
import java.util.Map;

public class PhotometricInterpretation {

	private static Map byName = new HashMap();

	private String name;

	private PhotometricInterpretation(String name) {
		this.name = name;
		// Putting and getting both lower-case the name, so lookup("rgb") and lookup("RGB") give
		// the same instance.
		byName.put(name.toLowerCase(), this);
	}

	/**
	 * Returns null for a null name or an unknown one.
	 */
	public static PhotometricInterpretation lookup(String photometricInterpretation) {
		if (photometricInterpretation == null) {
			return null;
		}
		return (PhotometricInterpretation) byName.get(photometricInterpretation.toLowerCase());
	}

	/**
	 * The result has a prefix and brackets, so it cannot be passed back to lookup.
	 */
	public String toString() {
		return "PhotometricInterpretation" + " [" + name + "]";
	}

	public static PhotometricInterpretation MONOCHROME1 = new PhotometricInterpretation(
			"MONOCHROME1");
	public static PhotometricInterpretation MONOCHROME2 = new PhotometricInterpretation(
			"MONOCHROME2");
	public static PhotometricInterpretation PALETTE_COLOR = new PhotometricInterpretation(
			"PALETTE COLOR");
	public static PhotometricInterpretation RGB = new PhotometricInterpretation("RGB");
	public static PhotometricInterpretation YBR_FULL = new PhotometricInterpretation("YBR_FULL");
	public static PhotometricInterpretation YBR_FULL_422 = new PhotometricInterpretation(
			"YBR_FULL_422");
	public static PhotometricInterpretation YBR_PARTIAL_422 = new PhotometricInterpretation(
			"YBR_PARTIAL_422");
	public static PhotometricInterpretation YBR_PARTIAL_420 = new PhotometricInterpretation(
			"YBR_PARTIAL_420");
	public static PhotometricInterpretation YBR_ICT = new PhotometricInterpretation("YBR_ICT");
	public static PhotometricInterpretation YBR_RCT = new PhotometricInterpretation("YBR_RCT");
}
