package com.garberex.dicom.dir;

import java.io.File;

/**
 * The Referenced File ID of a directory record: the path of the file below the file-set root.
 */
public interface ReferencedFileId {

    String[] getComponents();

    String getPath();

    File getFile(File root);
}
