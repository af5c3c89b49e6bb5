/*
 * A fixed pair of color layouts that can be chosen by the integer codes 0 and 1.
 */
package com.garberex.dicom.lut;

public class ColorMode {

	private ColorMode(String n) {
		name = n;
	}

	public String toString() {
		return name;
	}

	private final String name;

	public static final ColorMode COLOR_BY_PIXEL = new ColorMode("COLOR_BY_PIXEL");

	public static final ColorMode COLOR_BY_PLANE = new ColorMode("COLOR_BY_PLANE");

	/**
	 * Any value other than 0 or 1 returns null.
	 */
	public static ColorMode fromValue(int value) {
		switch (value) {
		case 0:
			return COLOR_BY_PIXEL;
		case 1:
			return COLOR_BY_PLANE;
		default:
			return null;
		}
	}
}
