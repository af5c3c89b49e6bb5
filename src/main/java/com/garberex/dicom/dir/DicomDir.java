package com.garberex.dicom.dir;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.dir.impl.FilesetIdentification;

/**
 * A DICOMDIR: the header of the file-set and its tree of directory records.
 */
public interface DicomDir {

    DirectoryRecord getRootDirectoryRecord();

    void setRootDirectoryRecord(DirectoryRecord rootDirectoryRecord);

    DicomObject getFileMetaInformation();

    void setFileMetaInformation(DicomObject fileMetaInformation);

    FilesetIdentification getFilesetIdentification();

    void setFilesetIdentification(FilesetIdentification filesetIdentification);

    boolean isFilesetConsistent();

    void setFilesetConsistent(boolean filesetConsistent);
}
