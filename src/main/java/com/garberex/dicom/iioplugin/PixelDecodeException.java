package com.garberex.dicom.iioplugin;

/**
 * Thrown when the pixel data of an image can't be decoded.
 */
public class PixelDecodeException extends Exception {

	public PixelDecodeException(String s) {
		super(s);
	}

	public PixelDecodeException(String s, Throwable cause) {
		super(s, cause);
	}
}
