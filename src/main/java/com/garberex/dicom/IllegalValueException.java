package com.garberex.dicom;

/**
 * Thrown when a value, such as a UID constant, is not known.
 */
public class IllegalValueException extends Exception {

	public IllegalValueException(String s) {
		super(s);
	}
}
