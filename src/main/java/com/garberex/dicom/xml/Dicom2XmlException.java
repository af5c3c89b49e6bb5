package com.garberex.dicom.xml;

/**
 * Thrown when a DicomObject cannot be converted into xml.
 */
public class Dicom2XmlException extends Exception {

	public Dicom2XmlException(String s) {
		super(s);
	}

	public Dicom2XmlException(String s, Throwable cause) {
		super(s, cause);
	}
}
