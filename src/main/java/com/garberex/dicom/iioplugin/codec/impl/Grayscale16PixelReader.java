/*
 * Decodes unsigned 16-bit grayscale samples, two bytes per pixel with the low byte first, into a
 * USHORT DataBuffer. The high byte of each sample is masked down to the stored bits. Both
 * readRaster paths end in the DataBuffer variant, which callers holding a decoded buffer can use
 * directly. That variant rejects every type but USHORT and builds a one-band interleaved image.
 */
package com.garberex.dicom.iioplugin.codec.impl;

import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.codec.DataBufferPixelReader;
import com.garberex.dicom.iioplugin.codec.PixelReader;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.iioplugin.image.GrayscaleLut;
import com.garberex.dicom.lut.ByteSlice;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SampleModel;

import javax.imageio.ImageTypeSpecifier;

public class Grayscale16PixelReader implements PixelReader, DataBufferPixelReader {

	protected int bitsStored;

	protected int range;

	protected int shift;

	public Grayscale16PixelReader(int bitsStored) {
		this.bitsStored = bitsStored;
		this.range = 1 << bitsStored;
		// The shift is the count of high int bits to drop so that bitsStored - 8 bits of the high
		// byte remain. For bitsStored 12 the shift is 28, a high byte 0xFF becomes 0x0F, and
		// values run up to 4095.
		this.shift = 32 - (bitsStored - 8);
	}

	@Override
	public DecodedImage readRaster(ByteSlice bs, int width, int height)
			throws PixelDecodeException {
		// The slice must hold at least 2 * width * height bytes; pixel i reads bytes 2i and 2i +
		// 1.
		short[] data = new short[width * height];

		for (int i = 0; i < data.length; i++) {
			
			int hiByte = bs.byteAt(2 * i + 1);
			
			int loByte = bs.byteAt(2 * i);
			
			// keep only the stored bits of the high byte
			hiByte = (hiByte << shift) >>> shift;
			
			loByte = loByte & 0xFF;
			
			hiByte = hiByte << 8;
			
			// The cast keeps all 16 bits, and the USHORT buffer reads them back as 0 to 65535.
			data[i] = (short) (hiByte + loByte);
		}
		
		return readRaster(new DataBufferUShort(data, data.length), width,
				height);
	}

	@Override
	public DecodedImage readRaster(DataBuffer db, int width, int height)
			throws PixelDecodeException {
		if (db.getDataType() != DataBuffer.TYPE_USHORT) {
			throw new PixelDecodeException("expecting a DataBuffer of type USHORT");
		}

		// the 16-bit values are unsigned, so no offset is applied
		GrayscaleLut colorModel = new GrayscaleLut(bitsStored, 16, 0);

		int[] bands = new int[] { 0 }; // band offsets (one band)

		SampleModel samplemodel = new PixelInterleavedSampleModel(
				db.getDataType(), width, height, 1, width, bands);

		return new DecodedImage(db, samplemodel, colorModel);
	}

	public ImageTypeSpecifier[] getImageTypes() {
		return new ImageTypeSpecifier[] {
				ImageTypeSpecifier.createGrayscale(16,
						DataBuffer.TYPE_USHORT, false) };
	}
}
