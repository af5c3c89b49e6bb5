/*
 * Reads the rescale, window and VOI values from the wrapped DicomObject each time a getter is
 * called; nothing is cached. Numeric values go through NumberParser, so an absent, blank or
 * unparseable value gives null, and only the first of several backslash-separated values is used.
 * The two LUT getters build a ModalityLut or VoiLut from the sequence item the object holds, or
 * give null when it holds none.
 */
package com.garberex.dicom.iioplugin.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.lut.Lut;
import com.garberex.dicom.lut.LutRepresentation;
import com.garberex.dicom.lut.NumberParser;
import com.garberex.dicom.lut.VoiLut;
import com.garberex.dicom.lut.ModalityLut;

/**
 * The rescale, window and VOI values of a second object, such as a presentation state. Each
 * getter reads what the same-named getter of PixelDataReader reads; null when it is absent.
 */
public class EncapsulatedAttributes {

    private DicomObject dicomObject;

    public EncapsulatedAttributes(DicomObject dicomObject) {
        this.dicomObject = dicomObject;
    }

    public Double getRescaleSlope() throws DicomException {
        // For example, a stored text of "1.5\2" gives 1.5.
        return NumberParser.parseDouble((String) dicomObject.get(490));
    }

    public Double getRescaleIntercept() throws DicomException {
        return NumberParser.parseDouble((String) dicomObject.get(489));
    }

    public Lut getModalityLut(LutRepresentation representation) throws DicomException {
        DicomObject item = (DicomObject) dicomObject.get(505);
        return item != null ? new ModalityLut(item, representation) : null;
    }

    public Double getWindowCenter() throws DicomException {
        return NumberParser.parseDouble((String) dicomObject.get(487));
    }

    public Double getWindowWidth() throws DicomException {
        return NumberParser.parseDouble((String) dicomObject.get(488));
    }

    public Lut getVoiLut(LutRepresentation representation) throws DicomException {
        DicomObject item = (DicomObject) dicomObject.get(510);
        return item != null ? new VoiLut(item, representation) : null;
    }
}
