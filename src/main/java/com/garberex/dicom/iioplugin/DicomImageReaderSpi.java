/*
 * Registers the DICOM reader with Image I/O and decides whether a source can be decoded. A
 * DicomObject or a two-element DicomObject array is accepted without inspection. A stream is
 * probed by peeking at its first 132 bytes without consuming them. Each createReaderInstance call
 * returns a new DicomImageReader.
 */
package com.garberex.dicom.iioplugin;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.util.ByteUtils;
import com.garberex.log.JdtLogger;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class DicomImageReaderSpi extends ImageReaderSpi {

	private static final String vendorName = "Examplesoft";
	private static final String version = Jdt.MAJOR_VERSION + "." + Jdt.MINOR_VERSION;
	private static final String[] formatNames = { "DICOM" };
	private static final String[] fileSuffixes = { "dcm", "dic", "dicom", "dicm" };
	private static final String[] MIMETypes = { "application/dicom" };
	private static final String readerClassName = "com.garberex.dicom.iioplugin.DicomImageReader"; 
	/**
	 * These match the input branches in DicomImageReader.setInput.
	 */
	private static final Class<?>[] inputTypes = new Class[] { 
			ImageInputStream.class,
			DicomObject.class,
			DicomObject[].class, 
	};
	
	private JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(getClass());

	public DicomImageReaderSpi() {
		
		// No writer SPIs and no stream or image metadata formats are declared.
		super(vendorName, version, formatNames, fileSuffixes, MIMETypes, readerClassName, inputTypes,
				null, false, null, null, null, null, false, null, null, null, null);
	}

	@Override
	public String getDescription(Locale locale) {
		
		return "Examplesoft Dicom ImageIO Plugin";
	}

	@Override
	public boolean canDecodeInput(Object source) throws IOException {

		if(source == null)
			return false;
		
		if(source instanceof DicomObject)
			return true; // no additional checks necessary: DicomObject is always valid
		
		if(source instanceof DicomObject[]) {
			if(((DicomObject[]) source).length == 2)
				return true;
			return false; // must specify two DicomObjects
		}
		
		if(source instanceof ImageInputStream) {
			return isDicomStream((ImageInputStream) source);
		}
		
		return false;
	}
	
	private boolean isDicomStream(ImageInputStream stream) {
		
		try {
			// Bytes 128 to 131 hold the marker checked below; a stream shorter than 132 bytes
			// fails readFully and yields false.
			byte header[] = new byte[132];
			
			// Because reset runs in finally, the stream position is restored even when readFully
			// fails, so the probe consumes nothing.
			stream.mark();
			try {
				stream.readFully(header);
			} finally {
				stream.reset();
			}
			
			// search for the 'DICM' string at the begin of the dicom meta information
			if(header[128] == 0x44 && header[129] == 0x49 && header[130] == 0x43 && header[131] == 0x4D)
				return true;
			
			// search for a valid dicom tag at the very beginning of the file
			int group = ByteUtils.combineBytes(header[1], header[0]);
			// Fallback for data without the marker: the first four bytes are read as a group and
			// element, each pair passed with its second byte first, and any lookup result other
			// than Integer.MAX_VALUE counts as a known tag.
			int element = ByteUtils.combineBytes(header[3], header[2]);
			return DDict.lookupDDict(group, element) != Integer.MAX_VALUE;
			
		} catch (IOException e) {
			logger.debug("error detecting dicom contents", e);
		}
		
		return false;
	}

	@Override
	public ImageReader createReaderInstance(Object extension) {

		// The extension argument is ignored.
		return new DicomImageReader(this);
	}
}
