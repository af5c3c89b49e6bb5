/*
 * Inverts MONOCHROME1 images, where low values mean bright, by mirroring each GrayscaleLut entry
 * inside the lut's current range; the range itself is left as it is.
 */
package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.iioplugin.transform.ImageTransformation;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.iioplugin.image.GrayscaleLut;
import com.garberex.log.JdtLogger;

public class Monochrome1Transformation implements ImageTransformation {

    protected JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(Monochrome1Transformation.class);

    public DecodedImage apply(DecodedImage d) {
        GrayscaleLut grayscaleLut = d.getGrayscaleLut();
    
        if (grayscaleLut != null) {
            // Each entry becomes range min plus max minus itself, in a new array; with 0..255, 0
            // becomes 255 and 200 becomes 55.
            grayscaleLut.setValues(invertValues(grayscaleLut.getValues(), grayscaleLut.getRange().getMin(), grayscaleLut.getRange().getMax()));
        } else {
            logger.warn("unable to perform Monochrome1Transformation");
        }
    
        return d;
    }

    /**
     * Works on a copy and leaves the input array untouched. An entry outside the range lands
     * mirrored outside it, so with 0..255 an entry of 300 becomes -45.
     */
    private int[] invertValues(int[] values, int min, int max) {
        int[] corrected = new int[values.length];

        for (int i = 0; i < corrected.length; i++) {
            corrected[i] = min + max - values[i];
        }

        return corrected;
    }

}
