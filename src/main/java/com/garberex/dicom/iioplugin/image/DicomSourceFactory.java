package com.garberex.dicom.iioplugin.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the PixelDataReader for each input kind DicomImageReader accepts.
 */
public class DicomSourceFactory {

    public PixelDataReader createDicomSource(DicomObject dicomObject) {
        return new PixelDataReader(dicomObject, null);
    }

    /**
     * The second object supplies the rescale, window and VOI values.
     */
    public PixelDataReader createDicomSource(DicomObject dicomObject, DicomObject encapsulated) {
        return new PixelDataReader(dicomObject, encapsulated);
    }

    /**
     * Reads a DICOM file, or a data set in Implicit VR Little Endian.
     */
    public PixelDataReader createDicomSource(InputStream in) throws IOException, DicomException {
        DicomObject dicomObject = new DicomObject();
        dicomObject.read(in);
        return createDicomSource(dicomObject);
    }
}
