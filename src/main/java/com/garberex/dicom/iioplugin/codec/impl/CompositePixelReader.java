/*
 * Tries several PixelReaders in a fixed order and returns the first successful decode. The readers
 * are either passed in or created by reflection from class names. For each created reader, a
 * constructor taking the wrapped source reader is preferred, with a no-argument constructor as the
 * fallback. getImageTypes reports all readers' types in reader order, duplicates included.
 */
package com.garberex.dicom.iioplugin.codec.impl;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.codec.PixelReader;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.lut.ByteSlice;
import com.garberex.log.JdtLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageTypeSpecifier;

public class CompositePixelReader implements PixelReader {

	private JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(getClass());

	private PixelReader[] readers;

	public CompositePixelReader(PixelReader[] readers) {
		this.readers = readers;
	}

	public CompositePixelReader(PixelReader source, String[] classNames) {
		this(createReaders(source, classNames));
	}

	/**
	 * Classes that cannot be loaded, that do not implement PixelReader, or that have neither
	 * usable constructor are skipped without logging. The result can therefore be shorter than
	 * classNames, or empty, in which case readRaster always throws.
	 */
	private static PixelReader[] createReaders(PixelReader source,
			String[] classNames) {
		List readers = new ArrayList(classNames.length); // pre-allocate for size
		for (int i = 0; i < classNames.length; i++) {
			String className = classNames[i];
			Class readerClass;
			try {
				readerClass = Class.forName(className);
			} catch (Exception err) {
				// ignore: the composite is used without this one
				continue;
			}
			if (!PixelReader.class.isAssignableFrom(readerClass))
				continue; // is not a PixelReader

			try {
				Constructor ctor = readerClass.getConstructor(PixelReader.class);
				PixelReader reader = (PixelReader) ctor
						.newInstance(source);
				readers.add(reader);
			} catch (Exception err) {
				try {
					readers.add(readerClass.getConstructor().newInstance());
				} catch (Exception f) {
					continue;// ignore
				}
			}
		}

		return (PixelReader[]) readers.toArray(new PixelReader[readers.size()]);
	}

	public DecodedImage readRaster(ByteSlice bs, int width, int height)
			throws PixelDecodeException {
		PixelReader reader;
		for (int i = 0; i < readers.length; i++) {
			reader = readers[i];

			try {
				logger.debug("trying pixel reader: "
						+ reader.getClass().getName());
				return reader.readRaster(bs, width, height);
			} catch (Throwable e) {
				logger.info(reader.getClass().getName() + " failed (" + e.getMessage()
						+ "), trying next one");
			}
		}
		throw new PixelDecodeException(
				"none of the pixel readers were able to decode the data");
	}

	public ImageTypeSpecifier[] getImageTypes() {
		List<ImageTypeSpecifier> types = new ArrayList<ImageTypeSpecifier>();

		for (int i = 0; i < readers.length; i++) {
			PixelReader reader = this.readers[i];
			types.addAll(Arrays.asList(reader.getImageTypes()));
		}

		return types
				.toArray(new ImageTypeSpecifier[types.size()]);
	}
}
