package com.garberex.dicom.iioplugin.image;

import com.garberex.dicom.Jdt;
import com.garberex.log.JdtLogger;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

public class BufferedImageTools {

    protected static JdtLogger LOGGER = Jdt.getJdtLoggerFactory().getJdtLogger(BufferedImageTools.class);

    /**
     * Repackages an image for internal use, used for attained decoded
     * java.awt.image.BufferedImage's.
     *
     * @param image a BufferedImage
     * @return a transformed DecodedImage
     */
    public static DecodedImage createImage(BufferedImage image) {

        // Only gray color spaces take the lookup-table path; everything else is repackaged
        // unchanged.
        if (image.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY) {
            return createGrayscaleImage(image);
        } else {
            return createDefaultImage(image);
        }
    }

    private static DecodedImage createDefaultImage(BufferedImage image) {
        // getData returns a copy of the whole image, so the result shares no pixels with image.
        return new DecodedImage(image.getData().getDataBuffer(), image.getSampleModel(), image.getColorModel());
    }

    /**
     * Create a transformed BufferedImage, the pixel values are copied and the ColorModel is
     * replaced with an IndexColorModel.
     *
     * @param image image with grayscale data
     * @return a repackaged image
     */
    private static DecodedImage createGrayscaleImage(BufferedImage image) {
        // The size of the first component picks the table: 12 bits gives 4096 entries in a 16-bit
        // index model.
        int bitDepth = image.getColorModel().getComponentSize(0);
        GrayscaleLut grayscaleLut = new GrayscaleLut(bitDepth);
        ColorModel colorModel = grayscaleLut.createColorModel();

        // Falls back to the original color model when the index model cannot read this raster.
        if (colorModel.isCompatibleRaster(image.getRaster()) & colorModel.isCompatibleSampleModel(image.getSampleModel())) {
            LOGGER.info("converted colormodel to " + bitDepth + " bit GrayscaleIndex");
            return new DecodedImage(image.getData().getDataBuffer(), image.getSampleModel(), grayscaleLut);
        }
        // the image is not compatible with an Grayscale indexed colormodel
        LOGGER.info(bitDepth + " bit GrayscaleIndex not compatible with input image, leaving as is");
        return createDefaultImage(image);
    }

    /**
     * Checks if a BufferedImage is of type Grayscale. RGB images are checked but are expensive (time + memory).
     *
     * @param image a BufferedImage
     * @return <code>true</code> if the image has rgb data but only contains unique gray values
     */
    public static boolean isGrayscale(BufferedImage image) {
        // Stops at the first non-gray pixel, and an image with no pixels counts as gray. getRGB
        // converts each pixel to default ARGB first.
        int width = image.getWidth();
        int height = image.getHeight();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (!isGrayPixel(image.getRGB(i, j))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Alpha is ignored; only the three color bytes are compared.
     */
    private static final boolean isGrayPixel(int pixel) {
        int red = (pixel & 0x00ff0000) >> 16;
        int green = (pixel & 0x0000ff00) >> 8;
        int blue = pixel & 0x000000ff;
        return red == green && green == blue;
    }
}
