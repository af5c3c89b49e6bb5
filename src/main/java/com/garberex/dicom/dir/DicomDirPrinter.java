package com.garberex.dicom.dir;

import java.io.PrintStream;

/**
 * Prints the record tree of a DICOMDIR.
 */
public interface DicomDirPrinter {

    void print(DicomDir dicomDir, PrintStream out);

    String getDescription(DirectoryRecord dr);
}
