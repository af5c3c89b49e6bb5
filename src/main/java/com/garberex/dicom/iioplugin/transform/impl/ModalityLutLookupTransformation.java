/*
 * Replaces each GrayscaleLut entry with the output of a modality lookup table, and resets the
 * range to the table's full output span so later steps scale to it.
 */
package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.iioplugin.transform.ImageTransformation;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.iioplugin.image.GrayscaleLut;
import com.garberex.dicom.lut.Lut;
import com.garberex.log.JdtLogger;

public class ModalityLutLookupTransformation implements ImageTransformation {
    
    protected JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(ModalityLutLookupTransformation.class);

    private Lut lut;

    public ModalityLutLookupTransformation(Lut lut) {
        this.lut = lut;
    }

    public DecodedImage apply(DecodedImage d) {
        GrayscaleLut grayscaleLut = d.getGrayscaleLut();

        // With no GrayscaleLut the step only logs a warning and returns the image as given.
        if (grayscaleLut != null) {
            int[] values = grayscaleLut.getValues();

            // The range is set to 0 up to 2 to the bits per entry, less one, before the lookup;
            // 16-bit entries give 65535.
            grayscaleLut.setRange(new GrayscaleLut.ValueRange(0, (1 << lut.getBitsPerEntry()) - 1));

            for (int i = 0; i < values.length; i++) {
                // The entry less the offset is the lookup input; the output is written back into
                // the array from getValues, with no setValues call after.
                values[i] = lut.lookup(values[i] - grayscaleLut.getOffset());
            }
        } else {
            logger.warn("unable to perform ModalityLutLookupTransformation");
        }

        return d;
    }

}
