package com.garberex.dicom.iioplugin.codec.impl;

public class Jpeg2000Codec extends ImageIOPixelReader {

    public Jpeg2000Codec() {
        // Passes the MIME type and reader class name to ImageIOPixelReader.
        super("image/jpeg2000",
              "com.github.jaiimageio.jpeg2000.impl.J2KImageReader");
    }
}
