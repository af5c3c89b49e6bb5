/*
 * An unchecked exception for encoding and decoding failures; its cause may be null.
 */
package com.garberex.dicom.charset;

public class DicomCharsetException extends RuntimeException {
    public DicomCharsetException(String msg, Throwable th) {
        super(msg, th);
    }
}
