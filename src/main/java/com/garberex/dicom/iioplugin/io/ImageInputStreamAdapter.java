/*
 * Lets code that reads a plain InputStream pull bytes from an ImageInputStream: each of the three
 * read methods hands its call straight to the wrapped stream and returns that stream's result
 * unchanged.
 */
package com.garberex.dicom.iioplugin.io;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

public class ImageInputStreamAdapter extends InputStream {

    ImageInputStream stream;

    public ImageInputStreamAdapter(ImageInputStream stream) {
        this.stream = stream;
    }

    public int read() throws IOException {
        return stream.read();
    }

    public int read(byte[] b) throws IOException {
        return stream.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }
}
