/*
 * Applies a linear rescale, value times slope plus intercept, to every GrayscaleLut entry while
 * keeping each entry's offset, and sets the lut's range to the rescaled ends.
 */
package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.iioplugin.transform.ImageTransformation;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.iioplugin.image.GrayscaleLut;
import com.garberex.log.JdtLogger;

public class ModalityLutRescaleTransformation implements ImageTransformation {

    protected JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(ModalityLutRescaleTransformation.class);

    private double slope;
    private double intercept;

    public ModalityLutRescaleTransformation(double slope, double intercept) {
        this.slope = slope;
        this.intercept = intercept;
    }

    public DecodedImage apply(DecodedImage d) {
        GrayscaleLut grayscaleLut = d.getGrayscaleLut();

        if (grayscaleLut != null) {
            int[] values = grayscaleLut.getValues();
            int offset = grayscaleLut.getOffset();
            // The range comes from the first and last entries before the loop overwrites them:
            // entries 0 and 4095 with offset 0, slope 1 and intercept -1024 give -1024 to 3071. A
            // negative slope makes the first end the larger.
            grayscaleLut.setRange(new GrayscaleLut.ValueRange(
                rescaleValue(values[0], offset),
                rescaleValue(values[values.length-1], offset)));
    
            // Written straight into the array from getValues; no setValues call follows.
            for (int i = 0; i < values.length; i++) {
                values[i] = rescaleValue(values[i], offset);
            }
        } else {
            logger.warn("unable to perform ModalityLutRescaleTransformation");
        }

        return d;
    }

    /**
     * Entries hold the value plus the lut's offset: the value is rescaled, then the offset added
     * back. The cast truncates toward zero: 3 * 1.5 + (-1024) = -1019.5 becomes -1019.
     */
    private int rescaleValue(int n, int offset) {
        return (int) (((n - offset) * slope) + intercept) + offset;
    }

}
