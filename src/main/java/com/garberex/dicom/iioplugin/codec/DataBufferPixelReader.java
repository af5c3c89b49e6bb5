package com.garberex.dicom.iioplugin.codec;

import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.image.DecodedImage;

import java.awt.image.DataBuffer;

/**
 * Builds a DecodedImage from pixels a codec has already decoded into a DataBuffer.
 */
public interface DataBufferPixelReader {

   public DecodedImage readRaster( DataBuffer db, int width, int height ) throws PixelDecodeException;
}
