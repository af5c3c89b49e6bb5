package com.garberex.dicom.iioplugin.codec.impl;

import com.garberex.codec.jpeg.Jpeg14Decoder;
import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.codec.PixelReader;
import com.garberex.dicom.iioplugin.codec.PixelReaderWrapper;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.lut.ByteSlice;

import java.io.IOException;

/**
 * PixelReader implementation that does a software decoding.
 */
public class LosslessJpegCodec extends PixelReaderWrapper {

    public LosslessJpegCodec(PixelReader reader) {
        super(reader);
    }

    /**
     * The decoder gets the slice as a separate array and no dimensions. Its output is wrapped
     * whole and passed to the wrapped reader, and an IOException becomes a
     * PixelDecodeException.
     */
    public DecodedImage readRaster(ByteSlice bytes, int width, int height) throws PixelDecodeException {
        try {
            Jpeg14Decoder jpegDecoder = new Jpeg14Decoder();
            byte[] decoded = jpegDecoder.decode(bytes.toArray());
            ByteSlice slice = new ByteSlice(decoded, 0, decoded.length);
            return source.readRaster(slice, width, height);

        } catch (IOException e) {
            throw new PixelDecodeException("unable to decode lossless jpeg pixel data", e);
        }
    }
}
