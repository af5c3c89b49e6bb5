package com.garberex.dicom.iioplugin.codec.impl;

/**
 * @see ImageIOPixelReader
 */
public class JpegBaselinePixelReader extends ImageIOPixelReader {

	// --- constructor -------------------------------------------------------

	public JpegBaselinePixelReader() {
		// The first reader ImageIO lists for the type is used, so the choice depends on installed
		// plugins.
		super("image/jpeg", null); // any reader supporting JPEG
	}

}
