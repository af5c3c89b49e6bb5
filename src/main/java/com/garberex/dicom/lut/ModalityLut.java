package com.garberex.dicom.lut;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * The lookup table of a Modality LUT Sequence item (LUT Descriptor and LUT Data).
 */
public class ModalityLut extends Lut {

	public ModalityLut(DicomObject item, LutRepresentation representation)
			throws DicomException {
		super(representation, item, 506, 509);
	}
}
