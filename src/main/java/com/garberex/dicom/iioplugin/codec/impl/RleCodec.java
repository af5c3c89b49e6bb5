package com.garberex.dicom.iioplugin.codec.impl;

import com.garberex.codec.rle.RleDecoder;
import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.codec.PixelReader;
import com.garberex.dicom.iioplugin.codec.PixelReaderWrapper;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.lut.ByteSlice;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * PixelReader implementation that does a software decoding.
 */
public class RleCodec extends PixelReaderWrapper {

    public RleCodec(PixelReader reader) {
        super(reader);
    }

    /**
     * The input stream is limited to the slice's offset and length, and the dimensions are set
     * before decoding. The decoded bytes are wrapped whole and handed to the wrapped reader.
     * An IOException becomes a PixelDecodeException.
     */
    public DecodedImage readRaster(ByteSlice bytes, int width, int height) throws PixelDecodeException {
        try {
            RleDecoder rleDecoder = new RleDecoder();
            rleDecoder.setDimensions(width, height);
            byte[] decoded = rleDecoder.decode(new ByteArrayInputStream(bytes.getData(),
                                                                        bytes.getOffset(),
                                                                        bytes.getLength()));
            ByteSlice slice = new ByteSlice(decoded, 0, decoded.length);
            return source.readRaster(slice, width, height);

        } catch (IOException e) {
            throw new PixelDecodeException("unable to decode lossless rle pixel data", e);
        }
    }
}
