package com.garberex.dicom.iioplugin.image;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/**
 * The decoded pixels of one frame: a DataBuffer, its SampleModel, and either a ColorModel or, for
 * grayscale images, a GrayscaleLut that the transformations change before the image is built.
 */
public class DecodedImage {

    private DataBuffer dataBuffer;

    private SampleModel sampleModel;

    private ColorModel colorModel;

    private GrayscaleLut grayscaleLut;

    public DecodedImage(DataBuffer dataBuffer, SampleModel sampleModel, ColorModel colorModel) {
        this.dataBuffer = dataBuffer;
        this.sampleModel = sampleModel;
        this.colorModel = colorModel;
    }

    public DecodedImage(DataBuffer dataBuffer, SampleModel sampleModel, GrayscaleLut grayscaleLut) {
        this.dataBuffer = dataBuffer;
        this.sampleModel = sampleModel;
        this.grayscaleLut = grayscaleLut;
    }

    public DataBuffer getDataBuffer() {
        return dataBuffer;
    }

    /**
     * Null when the image was built with a ColorModel.
     */
    public GrayscaleLut getGrayscaleLut() {
        return grayscaleLut;
    }

    /**
     * The color model of a GrayscaleLut is made here, from the lut's values as they are now.
     */
    public BufferedImage getBufferedImage() {
        ColorModel cm = grayscaleLut != null ? grayscaleLut.createColorModel() : colorModel;
        WritableRaster raster = Raster.createWritableRaster(sampleModel, dataBuffer, null);
        return new BufferedImage(cm, raster, false, null);
    }
}
