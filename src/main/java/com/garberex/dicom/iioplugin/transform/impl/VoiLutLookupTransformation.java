/*
 * Replaces each GrayscaleLut entry with the output of a VOI lookup table, after setting the range
 * to the table's full output span, which a later MONOCHROME1 inversion mirrors within.
 */
package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.iioplugin.transform.ImageTransformation;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.iioplugin.image.GrayscaleLut;
import com.garberex.dicom.lut.Lut;
import com.garberex.log.JdtLogger;

public class VoiLutLookupTransformation implements ImageTransformation {

    protected JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(VoiLutLookupTransformation.class);

    private Lut lut;

    public VoiLutLookupTransformation(Lut lut) {
        this.lut = lut;
    }

    public DecodedImage apply(DecodedImage d) {
        GrayscaleLut grayscaleLut = d.getGrayscaleLut();

        // With no GrayscaleLut the step only logs a warning.
        if (grayscaleLut != null) {
            int[] values = grayscaleLut.getValues();

            // The range starts at 0 and its upper value is 2 to the bits per entry, less one, so
            // 12-bit entries give 4095.
            grayscaleLut.setRange(new GrayscaleLut.ValueRange(0, (1 << lut.getBitsPerEntry()) - 1));

            for (int i = 0; i < values.length; i++) {
                // The entry less the offset is the lookup input, and the output is stored as
                // returned in the array from getValues.
                values[i] = lut.lookup(values[i] - grayscaleLut.getOffset());
            }
        } else {
            logger.warn("unable to perform VoiLutLookupTransformation");    
        }

        return d;
    }

}
