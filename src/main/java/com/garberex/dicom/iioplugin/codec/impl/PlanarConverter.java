/*
 * Wraps raw 8-bit, three-sample pixel bytes as an sRGB DecodedImage, choosing the layout from the
 * colour mode given to the constructor. readRaster builds a sample model for either interleaved
 * bytes (RGBRGB...) or planar bytes (all red, then all green, then all blue). getImageTypes
 * reports the ImageTypeSpecifier for the same mode. Both methods use the one static sRGB colour
 * space.
 */
package com.garberex.dicom.iioplugin.codec.impl;

import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.codec.PixelReader;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.lut.ByteSlice;
import com.garberex.dicom.lut.ColorMode;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SampleModel;

import javax.imageio.ImageTypeSpecifier;

public class PlanarConverter implements PixelReader {

    /**
     * Fixed at construction and read by both readRaster and getImageTypes, so a converter always
     * serves one layout.
     */
    private ColorMode planarConfig;
    private static final ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    public PlanarConverter(ColorMode planarConfig) {
        this.planarConfig = planarConfig;
    }

    /**
     * The DataBufferByte wraps the slice's backing array rather than copying it. Band offsets
     * therefore add the slice offset themselves.
     */
    public DecodedImage readRaster(ByteSlice bytes, int width, int height) throws PixelDecodeException {

        int[] bandOffsets;
        ColorModel colorModel;
        SampleModel sampleModel;
        DataBufferByte dataBuffer;

        /* buffer holds pixelvalues of all bands concatenated
         * bandOffsets specifies the offsets of the bands
         */
        dataBuffer = new DataBufferByte(bytes.getData(), bytes.getLength());

        // Interleaved: each pixel takes 3 bytes and a row takes 3 * width. With slice offset 10,
        // pixel (0,0) is at 10, 11 and 12, and pixel (1,0) starts at 13.
        if (planarConfig == ColorMode.COLOR_BY_PIXEL) {
            bandOffsets = new int[] {bytes.getOffset(), bytes.getOffset() + 1, bytes.getOffset() + 2};
            sampleModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 3, 3 * width, bandOffsets);
            // No alpha and opaque, so the three byte bands map straight to sRGB components.
            colorModel = new ComponentColorModel(colorSpace, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
            return new DecodedImage(dataBuffer, sampleModel, colorModel);

        } else if (planarConfig == ColorMode.COLOR_BY_PLANE) {
            // Planar: each band is a full width * height plane. For width 4 and height 2 the
            // stride is 8, so the bands start at offset, offset + 8 and offset + 16.
            int stride = width * height;
            bandOffsets = new int[] {bytes.getOffset(), bytes.getOffset() + stride, bytes.getOffset() + 2 * stride}; // the samplevalues are non-interleaved per frame
            // All three bands live in bank 0, the single wrapped array, and are told apart only by
            // their offsets.
            int[] bankIndices = {0, 0, 0};
            sampleModel = new BandedSampleModel(DataBuffer.TYPE_BYTE, width, height, width, bankIndices, bandOffsets);
            colorModel = new ComponentColorModel(colorSpace, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
            return new DecodedImage(dataBuffer, sampleModel, colorModel);
        }
        // Any other mode, including null, is rejected here.
        throw new PixelDecodeException("unknown planar configuration: " + planarConfig);
    }

    public ImageTypeSpecifier[] getImageTypes() {
        ImageTypeSpecifier imageTypes;

        // Unlike readRaster, any mode other than COLOR_BY_PIXEL falls through to the banded type,
        // so nothing is thrown here.
        if (planarConfig == ColorMode.COLOR_BY_PIXEL) {
            imageTypes = ImageTypeSpecifier.createInterleaved(colorSpace,
                                                              new int[] {0, 1, 2},  // rgb offsets
                                                              DataBuffer.TYPE_BYTE,
                                                              false, false); // hasAlpha isAlphaPremultiplied
        } else {
            imageTypes = ImageTypeSpecifier.createBanded(colorSpace,
                                                         new int[] {0, 0, 0},
                                                         new int[] {0, 1, 2},
                                                         DataBuffer.TYPE_BYTE,
                                                         false, false); // hasAlpha isAlphaPremultiplied
        }
        return new ImageTypeSpecifier[] {imageTypes};
    }
}
