/*
 * Decodes JPEG data with the registered image/jpeg ImageIO reader of exactly the named class; when
 * that class is not registered, every read fails.
 */
package com.garberex.dicom.iioplugin.codec.impl;

/**
 * @see ImageIOPixelReader
 */
public class JpegDefaultPixelReader extends ImageIOPixelReader {
    

    // --- constructor -------------------------------------------------------

    public JpegDefaultPixelReader() {
        super( "image/jpeg", "com.twelvemonkeys.imageio.plugins.jpeg.JPEGImageReader" );
    }

}
