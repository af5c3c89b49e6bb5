package com.garberex.dicom;

/**
 * A SOP class of the UID registry.
 */
public class SOPClassUID extends UIDEntry {

	SOPClassUID(int constant, String value, String name) {
		super(constant, value, name, 1);
	}
}
