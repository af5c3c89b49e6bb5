/*
 * Image I/O reader that decodes DICOM frames into BufferedImages. setInput turns the input into a
 * PixelDataReader, then asks the factory for a PixelReader and the builder for a transformation
 * list. Those three fields are the state every later call relies on, and they are cleared whenever
 * new input arrives. read fetches one frame's bytes and decodes them at the source's column and
 * row size. It then optionally runs the transformations and returns the image. The frame count,
 * size, type and read calls throw IllegalStateException until setInput has succeeded.
 */
package com.garberex.dicom.iioplugin;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.iioplugin.image.DicomSourceFactory;
import com.garberex.dicom.iioplugin.image.PixelDataReader;
import com.garberex.dicom.iioplugin.codec.PixelReader;
import com.garberex.dicom.iioplugin.codec.PixelReaderFactory;
import com.garberex.dicom.iioplugin.io.ImageInputStreamAdapter;
import com.garberex.dicom.iioplugin.transform.ImageTransformation;
import com.garberex.dicom.iioplugin.transform.TransformationBuilder;
import com.garberex.dicom.lut.ByteSlice;
import com.garberex.log.JdtLogger;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class DicomImageReader extends ImageReader {

	/**
	 * Shared by all readers and used when read gets null or a param of another type, so
	 * presentation states are then applied.
	 */
	private static final DicomImageReadParam defaultParam = new DicomImageReadParam();
	
	private JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(getClass());

	private PixelReaderFactory pixelReaderFactory;
	private TransformationBuilder imageTransformer;
	
	private PixelDataReader dicomSource;
	private PixelReader pixelReader;
	private ImageTransformation[] transformations;
	
	public DicomImageReader(ImageReaderSpi originatingProvider) {
		this(originatingProvider, new PixelReaderFactory(), new TransformationBuilder());
	}

	/**
	 * Lets a caller supply its own factory and builder in place of the defaults.
	 */
	protected DicomImageReader(ImageReaderSpi originatingProvider, PixelReaderFactory pixelReaderFactory, TransformationBuilder imageTransformer) {
		super(originatingProvider);
		
		this.pixelReaderFactory = pixelReaderFactory;
		this.imageTransformer = imageTransformer;
	}
	
	@Override
	public int getNumImages(boolean allowSearch) throws IOException {
		
		if(dicomSource == null)
			throw new IllegalStateException("no input source set or input can't be decoded");
		
		try {
			return dicomSource.getFrameCount();
		} catch (DicomException e) {
			// The IOException names the element that could not be read and carries only this text.
			throw new IOException("unable to read 'NumberOfFrames' from dicom image");
		}
	}

	@Override
	public int getWidth(int imageIndex) throws IOException {

		if(dicomSource == null)
			throw new IllegalStateException("no input source set or input can't be decoded");
		
		try {
			// imageIndex is not consulted; every frame reports the same Columns value.
			return dicomSource.getColumns();
		} catch (DicomException e) {
			throw new IOException("unable to read 'Columns' from dicom image");
		}
	}

	@Override
	public int getHeight(int imageIndex) throws IOException {
		
		if(dicomSource == null)
			throw new IllegalStateException("no input source set or input can't be decoded");

		try {
			return dicomSource.getRows();
		} catch (DicomException e) {
			throw new IOException("unable to read 'Rows' from dicom image");
		}
	}

	@Override
	public Iterator getImageTypes(int imageIndex) throws IOException {

		if(pixelReader == null)
			throw new IllegalStateException("no input source set or input can't be decoded");

		// The types come from the PixelReader chosen in setInput.
		return Arrays.asList(pixelReader.getImageTypes()).iterator();
	}

	@Override
	public IIOMetadata getStreamMetadata() throws IOException {
		
		// No metadata is offered, so both metadata methods return null.
		return null;
	}

	@Override
	public IIOMetadata getImageMetadata(int imageIndex) throws IOException {

		return null;
	}

	public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {

		if(pixelReader == null)
			throw new IllegalStateException("no input source set or input can't be decoded");
		
		// The frame count lookup can itself throw IOException, before the try below is entered.
		if(imageIndex >= getNumImages(false))
			throw new ArrayIndexOutOfBoundsException(imageIndex);
		
		DicomImageReadParam dcmParam = defaultParam;
		if(param != null && param instanceof DicomImageReadParam)
			dcmParam = (DicomImageReadParam) param;
		
		// Any failure in fetching, decoding or transforming is logged and rethrown as an
		// IOException carrying only the message.
		try {
			ByteSlice dicomPixels = dicomSource.getFrame(imageIndex);
			
			DecodedImage image = pixelReader.readRaster(dicomPixels, dicomSource.getColumns(), dicomSource.getRows());
			// After a successful setInput transformations is never null, because a failed build
			// leaves an empty array.
			if(dcmParam.isApplyPresentationStates()) 
				image = imageTransformer.applyTransformations(image, transformations, dcmParam);
			
			return image.getBufferedImage();
		} catch (Exception e) {
			logger.warn("error reading dicom image", e);
			throw new IOException("unable to read pixels: " + e.getMessage());
		}
	}

	@Override
	public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
		
		this.input = input;
		
		if(input != null) {
			// These flags and minIndex are updated only for non-null input.
			this.seekForwardOnly = seekForwardOnly;
			this.ignoreMetadata = ignoreMetadata;
			this.minIndex = 0;
			// nothing of a previous input is kept
			dicomSource = null;
			pixelReader = null;
			transformations = null;
			
			DicomSourceFactory dsf = new DicomSourceFactory();
			if(input instanceof DicomObject) {
				logger.debug("input: using a single DicomObject");
				this.dicomSource = dsf.createDicomSource((DicomObject) input);
			} else if(input instanceof DicomObject[]) {
				
				DicomObject doa[] = (DicomObject[]) input;
				// Arrays of any other length are only logged here; dicomSource stays null, so the
				// check below throws.
				if(doa.length == 2) {
					logger.debug("input: using a two DicomObjects");
					this.dicomSource = dsf.createDicomSource(doa[0], doa[1]);
				} else {
					logger.error("input: only DicomObject-arrays of dimension 2 are supported");
				}
			} else if(input instanceof ImageInputStream) {
				try {
					this.dicomSource = dsf.createDicomSource(new ImageInputStreamAdapter((ImageInputStream) input));
				} catch (Exception e) {
					logger.warn("error parsing provided ImageInputStream", e);
					throw new IllegalArgumentException("unable to use provided ImageInputStream: " + e.getMessage());
				}
			}
			
			// Also reached for unrecognised input types and for an array whose length is not 2.
			if(dicomSource == null)
				throw new IllegalArgumentException("unsupported input type: " + input.getClass().getName());
			
			// fetch the PixelReader, which should handle the provided image correctly
			try {
				pixelReader = pixelReaderFactory.createPixelReader(dicomSource);
			} catch (Exception e) {
				throw new IllegalArgumentException("unable to create an appropriate PixelReader: " + e.getMessage());
			}
			
			// read all ImageTransformations, which should be applied to the image on reading
			try {
				transformations = imageTransformer.getTransformations(dicomSource);
			} catch (Exception e) {
				logger.warn("unable to create transformation list: " + e.getMessage());
				// A failed transformation list does not reject the input; images are then read
				// without transformations.
				transformations = new ImageTransformation[0];
			}
		
		} else { // reset input
			// Clearing all three makes later calls throw IllegalStateException until new input is
			// set.
			dicomSource = null;
			pixelReader = null;
			transformations = null;
		}
	}
}
