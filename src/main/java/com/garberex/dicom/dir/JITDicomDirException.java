package com.garberex.dicom.dir;

/**
 * Thrown when a record of a lazily read DICOMDIR cannot be read.
 */
public class JITDicomDirException extends RuntimeException {

    public JITDicomDirException(Throwable cause) {
        super(cause);
    }
}
