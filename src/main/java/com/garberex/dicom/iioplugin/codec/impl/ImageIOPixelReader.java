/*
 * Decodes compressed pixel data through one Java Image I/O reader, chosen at construction by MIME
 * type and, optionally, by exact reader class name. readRaster streams the slice's bytes to that
 * reader, reads image 0 and turns the BufferedImage into a DecodedImage. If no registered reader
 * matches, imageReader stays null; every readRaster then throws, and getImageTypes returns an
 * empty array. The JPEG readers here only pass these two strings.
 */
package com.garberex.dicom.iioplugin.codec.impl;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.codec.PixelReaderWrapper;
import com.garberex.dicom.iioplugin.image.BufferedImageTools;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.lut.ByteSlice;
import com.garberex.log.JdtLogger;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

public abstract class ImageIOPixelReader extends PixelReaderWrapper {

	// --- member fields -----------------------------------------------------

	/** for logging */
	protected JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(ImageIOPixelReader.class);

	/** image reader used to decode the pixel data */
	protected ImageReader imageReader;

	private String mimeType;

	// --- constructor -------------------------------------------------------

	/**
	 * Picks the image reader for the given mime-type.
	 * 
	 * @param mimeType
	 *            mime-type of the reader to be chosen to decompress the image
	 * 
	 * @param readerClassName
	 *            class name of the desired reader, or null for any reader
	 */
	public ImageIOPixelReader(String mimeType, String readerClassName) {
		// No reader is wrapped and source stays null; getImageTypes is overridden below, so the
		// inherited delegation to source is not used.
		super(null);
		this.mimeType = mimeType;
		Iterator readers = ImageIO.getImageReadersByMIMEType(mimeType);
		while (readers.hasNext()) {
			ImageReader test = (ImageReader) readers.next();
			// The first match in ImageIO's listing wins. When a class name is given, readers of
			// other classes are skipped.
			if (readerClassName == null || readerClassName.equals(test.getClass().getName())) {
				imageReader = test;
				break;
			}
		}
	}

	public DecodedImage readRaster(ByteSlice bs, int width, int height)
			throws PixelDecodeException {
		if (imageReader != null) {
			logger.info(getClass().getName() + " will use ImageReader "
					+ imageReader.getClass().getName());
			try {
				// Only the slice's bytes from its offset for its length are streamed. setInput on
				// the shared reader replaces the input of any earlier call.
				ByteArrayInputStream pixels = new ByteArrayInputStream(
						bs.getData(), bs.getOffset(), bs.getLength());
				ImageInputStream iis = new MemoryCacheImageInputStream(pixels);
				imageReader.setInput(iis);
				ImageReadParam readParam = imageReader
						.getDefaultReadParam();
				BufferedImage image = imageReader.read(0, readParam); // 0 = image index
				return BufferedImageTools.createImage(image);
			} catch (IOException e) {
				throw new PixelDecodeException("error decompressing pixel data",
						e);
			}
		} else {
			throw new PixelDecodeException(
					"no suitable codec found for '" + mimeType + "'");
		}
	}

	/**
	 * Asks for the types of image 0 of the reader's current input. On IOException it logs a
	 * warning and returns an empty array, as it does when no reader was found.
	 */
	public ImageTypeSpecifier[] getImageTypes() {
		if (imageReader != null) {
			try {
				List types = new ArrayList();
				Iterator iterator = imageReader.getImageTypes(0);
				for (; iterator.hasNext();) {
					types.add(iterator.next());
				}
				return (ImageTypeSpecifier[]) types
						.toArray(new ImageTypeSpecifier[types.size()]);
			} catch (IOException e) {
				logger.warn(
						"error getting imagetypes: " + e.getMessage());
			}

		}
		return new ImageTypeSpecifier[0];
	}
}
