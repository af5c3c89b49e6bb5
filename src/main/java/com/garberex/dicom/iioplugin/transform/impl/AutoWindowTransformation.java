/*
 * Derives a window from the image's own values when no window or VOI table is given. It scans
 * every pixel through the GrayscaleLut to find the lowest and highest mapped value, then applies a
 * VoiLutWindowTransformation centred on that span.
 */
package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.iioplugin.transform.ImageTransformation;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.iioplugin.image.GrayscaleLut;
import com.garberex.log.JdtLogger;

import java.awt.image.DataBuffer;

public class AutoWindowTransformation implements ImageTransformation {

    private JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(getClass());

    public DecodedImage apply(DecodedImage d) {

        DataBuffer dataBuffer = d.getDataBuffer();
        GrayscaleLut grayscaleLut = d.getGrayscaleLut();

        if (grayscaleLut != null) {

            GrayscaleLut.ValueRange pixelRange = computePixelRange(dataBuffer, grayscaleLut);
            logger.info("Real pixel range: [" + pixelRange.getMin() + "," + pixelRange.getMax() + "]");

            double width = pixelRange.getLength();
            // If getLength gives 4000 for a range starting at -1000, the center is -1000 + 2000 =
            // 1000.
            double center = pixelRange.getMin() + (width / 2);

            logger.info("Autmatically adjusting image to WindowCenter/WindowWidth: [" + center + "," + width + "]");
            d = new VoiLutWindowTransformation(center, width).apply(d);
        } else {
            logger.warn("unable to perform AutoWindowTransformation");
        }

        return d;
    }

    /**
     * Each buffer element is an index into the lut, so the range is of mapped values less the
     * offset, not of raw samples; an element outside the array throws. An empty buffer leaves min
     * at Integer.MAX_VALUE and max at Integer.MIN_VALUE.
     */
    private GrayscaleLut.ValueRange computePixelRange(DataBuffer dataBuffer, GrayscaleLut grayscaleLut) {
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
    
        for (int i = 0, l = dataBuffer.getSize(); i < l; i++) {
            int e = grayscaleLut.getValues()[dataBuffer.getElem(i)] - grayscaleLut.getOffset();
    
            if (e > max) {
                max = e;
            }
    
            if (e < min) {
                min = e;
            }
        }
    
        return new GrayscaleLut.ValueRange(min, max);
    }

}
