package com.garberex.dicom.iioplugin.codec.impl;

public class Jpeg2000Codec extends ImageIOPixelReader {

    public Jpeg2000Codec() {
        // Passes the MIME type and reader class name to ImageIOPixelReader.
        super("image/jpeg2000",
              "com.sun.media.imageioimpl.plugins.jpeg2000.J2KImageReaderCodecLib");
    }
}
