/*
 * Builds a DicomDir from a DICOMDIR given as a file, an input stream or an already parsed
 * DicomObject; only the DicomObject form declares no IOException.
 */
package com.garberex.dicom.dir;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a DICOMDIR.
 */
public interface DicomDirReader {

    DicomDir read(File file) throws IOException, DicomException;

    DicomDir read(File file, long threshold) throws IOException, DicomException;

    DicomDir read(InputStream in) throws IOException, DicomException;

    DicomDir read(DicomObject obj) throws DicomException;
}
