package com.garberex.dicom.iioplugin.codec;

import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.lut.ByteSlice;

import javax.imageio.ImageTypeSpecifier;

/**
 * Decodes the pixel bytes of a single frame into a DecodedImage. The factory picks, wraps or
 * chains implementations.
 */
public interface PixelReader {

   /**
    * Converts image data to a {@link DecodedImage} object that wraps a DataBuffer and a SampleModel.
    * Any sort of transformation and/or uncompressing that is needed to get a proper image is done here.
    * 
    * @param bs The data describes pixels of ONE image.
    * 
    * @param width number of columns
    * 
    * @param height number of rows
    */
   public DecodedImage readRaster( ByteSlice bs, int width, int height ) throws PixelDecodeException;

   /**
    * Implementations here return an empty array when no type is known.
    */
   public ImageTypeSpecifier[] getImageTypes();
}
