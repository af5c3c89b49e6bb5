package com.garberex.dicom;

/**
 * A transfer syntax of the UID registry.
 */
public class TransferSyntaxUID extends UIDEntry {

	TransferSyntaxUID(int constant, String value, String name) {
		super(constant, value, name, 3);
	}
}
