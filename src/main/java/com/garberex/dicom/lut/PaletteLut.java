package com.garberex.dicom.lut;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * A red, green or blue palette color lookup table.
 */
public class PaletteLut extends Lut {

	public PaletteLut(LutRepresentation representation, DicomObject dicomObject,
			int descriptorTag, int dataTag) throws DicomException {
		super(representation, dicomObject, descriptorTag, dataTag);
	}
}
