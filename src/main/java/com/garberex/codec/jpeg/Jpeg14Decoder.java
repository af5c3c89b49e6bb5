package com.garberex.codec.jpeg;

import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes lossless JPEG (process 14) through the ImageIO JPEG reader that reads it. The result
 * holds the samples of a pixel together: one byte each up to 8 bits, else two, low byte first.
 */
public class Jpeg14Decoder {

	private static final String READER = "com.twelvemonkeys.imageio.plugins.jpeg.JPEGImageReader";

	public byte[] decode(byte[] jpegStream) throws IOException {
		ImageReader reader = null;
		for (Iterator it = ImageIO.getImageReadersByFormatName("jpeg"); it.hasNext();) {
			ImageReader r = (ImageReader) it.next();
			if (READER.equals(r.getClass().getName())) {
				reader = r;
			}
		}
		if (reader == null) {
			throw new IOException("no reader for lossless jpeg: " + READER);
		}
		ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(jpegStream));
		Raster raster;
		try {
			reader.setInput(iis);
			raster = reader.readRaster(0, null);
		} finally {
			reader.dispose();
		}

		int w = raster.getWidth(), h = raster.getHeight(), bands = raster.getNumBands();
		int bytes = raster.getSampleModel().getSampleSize(0) > 8 ? 2 : 1;
		byte[] out = new byte[w * h * bands * bytes];
		int i = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				for (int b = 0; b < bands; b++) {
					int v = raster.getSample(x, y, b);
					out[i++] = (byte) v;
					if (bytes == 2) {
						out[i++] = (byte) (v >> 8);
					}
				}
			}
		}
		return out;
	}
}
