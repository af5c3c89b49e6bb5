/*
 * Maps every GrayscaleLut entry through a linear window. Values at or below the lower edge take
 * the range minimum, values at or above the upper edge take the maximum, and those between are
 * scaled across the range.
 */
package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.iioplugin.transform.ImageTransformation;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.iioplugin.image.GrayscaleLut;
import com.garberex.log.JdtLogger;

public class VoiLutWindowTransformation implements ImageTransformation {

    protected JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(VoiLutWindowTransformation.class);

    private double center, width;

    public VoiLutWindowTransformation(double center, double width) {
        this.center = center;
        this.width = width;
    }

    public DecodedImage apply(DecodedImage d) {
        GrayscaleLut grayscaleLut = d.getGrayscaleLut();

        if (grayscaleLut != null) {
            int[] values = grayscaleLut.getValues();

            for (int i = 0; i < values.length; i++) {
                values[i] = applyWindow(values[i], grayscaleLut.getOffset(), grayscaleLut.getRange());
            }

        } else {
            logger.warn("unable to perform VoiLutWindowTransformation");
        }

        return d;
    }

    /**
     * Center 40.5 and width 400 give edges -159.5 and 239.5; a value of 40 after the offset lands
     * at min plus half the range length. With width 1 both edges equal center - 0.5, so every
     * value clamps and the division by zero is never reached.
     */
    private int applyWindow(int value, int offset, GrayscaleLut.ValueRange range) {
        double lowerBound = center - 0.5 - (width - 1) / 2;
        double upperBound = center - 0.5 + (width - 1) / 2;
        double modifiedValue = (double) value - offset;

        if (modifiedValue <= (lowerBound)) {
            return range.getMin();
        } else if (modifiedValue >= (upperBound)) {
            return range.getMax();
        }

        return (int) ((((((modifiedValue - (center - 0.5)) / (width - 1)) + 0.5)) * range.getLength()) + range.getMin());
    }

}
