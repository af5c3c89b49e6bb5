/*
 * Decodes JPEG data with the registered image/jpeg ImageIO reader of exactly the named class; when
 * that class is not registered, every read fails.
 */
package com.garberex.dicom.iioplugin.codec.impl;

/**
 * @see ImageIOPixelReader
 */
public class JpegLibPixelReader extends ImageIOPixelReader {
    

    // --- constructor -------------------------------------------------------

    public JpegLibPixelReader() {
        super( "image/jpeg", "com.sun.media.imageioimpl.plugins.jpeg.CLibJPEGImageReader" );
    }

}
