/*
 * Holds the parts of a DICOMDIR in memory as plain fields: the file meta information, the file-set
 * identification, the consistency flag and the root record. The rest of the record tree is reached
 * from the root through each record's child and next links. The setters store the given objects as
 * they are and do no checks.
 */
package com.garberex.dicom.dir.impl;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.dir.DicomDir;
import com.garberex.dicom.dir.DirectoryRecord;

/**
 * A DICOMDIR held in memory.
 */
public class DicomDirImpl implements DicomDir {

    private DirectoryRecord rootDirectoryRecord;
    private DicomObject fileMetaInformation;
    private FilesetIdentification filesetIdentification;
    /**
     * Stays false until setFilesetConsistent is called.
     */
    private boolean filesetConsistent;

    public DicomDirImpl() {
    }

    public DirectoryRecord getRootDirectoryRecord() {
        return rootDirectoryRecord;
    }

    public void setRootDirectoryRecord(DirectoryRecord rootDirectoryRecord) {
        this.rootDirectoryRecord = rootDirectoryRecord;
    }

    public DicomObject getFileMetaInformation() {
        return fileMetaInformation;
    }

    public void setFileMetaInformation(DicomObject fileMetaInformation) {
        this.fileMetaInformation = fileMetaInformation;
    }

    public FilesetIdentification getFilesetIdentification() {
        return filesetIdentification;
    }

    public void setFilesetIdentification(FilesetIdentification filesetIdentification) {
        this.filesetIdentification = filesetIdentification;
    }

    public boolean isFilesetConsistent() {
        return filesetConsistent;
    }

    public void setFilesetConsistent(boolean filesetConsistent) {
        this.filesetConsistent = filesetConsistent;
    }
}
