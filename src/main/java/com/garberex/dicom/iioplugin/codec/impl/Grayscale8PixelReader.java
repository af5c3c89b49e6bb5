package com.garberex.dicom.iioplugin.codec.impl;

import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.codec.DataBufferPixelReader;
import com.garberex.dicom.iioplugin.codec.PixelReader;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.iioplugin.image.GrayscaleLut;
import com.garberex.dicom.lut.ByteSlice;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SampleModel;

import javax.imageio.ImageTypeSpecifier;

/**
 * 
 * datatype byte is always unsigned, so no grayscale for signed 8 bit possible
 */
public class Grayscale8PixelReader implements PixelReader, DataBufferPixelReader {

	/**
	 * Wraps the slice array without copying, so later changes to those bytes show in the image.
	 */
	public DecodedImage readRaster(ByteSlice bs, int width, int height) {

		// 8-bit grayscale lookup
		GrayscaleLut colorModel = new GrayscaleLut(8);

		// Sized by the slice length, not by the full array length.
		DataBuffer db = new DataBufferByte(bs.getData(), bs.getLength());

		// band offsets (one band for a grayscale image)
		int[] bands = new int[] { bs.getOffset() }; // offset in bytes

		// One byte per pixel, with rows of width bytes starting at the slice offset.
		SampleModel sampleModel = new PixelInterleavedSampleModel(
				db.getDataType(), width, height, 1, width, bands);

		return new DecodedImage(db, sampleModel, colorModel);
	}

	public DecodedImage readRaster(DataBuffer db, int width, int height)
			throws PixelDecodeException {
		if (db.getDataType() != DataBuffer.TYPE_BYTE) {
			throw new PixelDecodeException("expecting a DataBuffer of type BYTE");
		}

		// 8-bit grayscale lookup
		GrayscaleLut colorModel = new GrayscaleLut(8);

		// band offsets (one band for a grayscale image)
		int[] bands = new int[] { 0 };

		// Band offset 0: the buffer's pixels begin at its first element.
		SampleModel sampleModel = new PixelInterleavedSampleModel(
				db.getDataType(), width, height, 1, width, bands);

		return new DecodedImage(db, sampleModel, colorModel);
	}

	/**
	 * Not signed, matching the GrayscaleLut(8) color model used above.
	 */
	public ImageTypeSpecifier[] getImageTypes() {
		return new ImageTypeSpecifier[] {
				ImageTypeSpecifier.createGrayscale(8, DataBuffer.TYPE_BYTE, false) }; // datatype byte is always unsigned
	}
}
