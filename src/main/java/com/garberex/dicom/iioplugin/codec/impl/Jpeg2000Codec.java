package com.garberex.dicom.iioplugin.codec.impl;

import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.codec.DataBufferPixelReader;
import com.garberex.dicom.iioplugin.codec.PixelReader;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.lut.ByteSlice;

public class Jpeg2000Codec extends ImageIOPixelReader {

    public Jpeg2000Codec() {
        // Passes the MIME type and reader class name to ImageIOPixelReader.
        super("image/jpeg2000",
              "com.github.jaiimageio.jpeg2000.impl.J2KImageReader");
    }

    public Jpeg2000Codec(PixelReader reader) {
        this();
        source = reader;
    }

    /**
     * A source that reads DataBuffers (grayscale, palette) gets the decoded samples, so the image
     * takes its lookup; colour images stay as the ImageIO reader decodes them.
     */
    public DecodedImage readRaster(ByteSlice bytes, int width, int height) throws PixelDecodeException {
        DecodedImage decoded = super.readRaster(bytes, width, height);
        if (source instanceof DataBufferPixelReader) {
            return ((DataBufferPixelReader) source).readRaster(decoded.getDataBuffer(), width, height);
        }
        return decoded;
    }
}
