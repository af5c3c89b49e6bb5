/*
 * Reports a photometric interpretation that cannot be decoded: each readRaster throws a
 * PixelDecodeException naming the stored interpretation. The factory assigns it to the YBR family
 * unless a JPEG constant replaces it.
 */
package com.garberex.dicom.iioplugin.codec.impl;

import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.codec.PixelReader;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.lut.ByteSlice;
import com.garberex.dicom.lut.PhotometricInterpretation;

import javax.imageio.ImageTypeSpecifier;

/**
 * Reader for photometric interpretations that cannot be decoded; always fails.
 */
public class UnsupportedPixelReader implements PixelReader {
	
	private PhotometricInterpretation photometric;

	public UnsupportedPixelReader(PhotometricInterpretation photometric) {
		this.photometric = photometric;
	}

	public DecodedImage readRaster(ByteSlice bs, int width, int height)
			throws PixelDecodeException {
		throw new PixelDecodeException("unable to read YBR images with photometric interpretation <" + this.photometric + ">");
	}

	public ImageTypeSpecifier[] getImageTypes() {
		// An empty array, not null, so a caller that merges type lists adds nothing.
		return new ImageTypeSpecifier[0];
	}
}
