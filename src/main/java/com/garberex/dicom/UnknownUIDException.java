package com.garberex.dicom;

/**
 * Thrown when a UID string is not in the UID registry.
 */
public class UnknownUIDException extends Exception {

	public UnknownUIDException(String s) {
		super(s);
	}
}
