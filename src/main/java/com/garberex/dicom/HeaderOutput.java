package com.garberex.dicom;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * A DicomOutput for the headers and values of data elements.
 */
class HeaderOutput extends DicomOutput {

	HeaderOutput(OutputStream out) {
		super(out);
	}

	/** buffers size bytes; flush() writes them */
	HeaderOutput(OutputStream out, int size) {
		super(new BufferedOutputStream(out, size));
	}
}
