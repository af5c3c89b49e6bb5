/*
 * Holds one directory record in memory: its data set, the in-use flag, record type and referenced
 * file id parsed from it, and next and child links that a reader sets once all records exist.
 * Appending links to a file is not supported here and always throws.
 */
package com.garberex.dicom.dir.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.dir.DirectoryRecord;
import com.garberex.dicom.dir.DirectoryRecordType;
import com.garberex.dicom.dir.ReferencedFileId;

import java.io.IOException;

public class DirectoryRecordImpl implements DirectoryRecord {

    private DicomObject dicomObject;
    private DirectoryRecord child;
    private DirectoryRecord next;
    private ReferencedFileId referencedFileId;
    private DirectoryRecordType directoryRecordType;
    private boolean inUse;

    /**
     * Creates a new record around an empty data set, with no referenced file id until
     * setReferencedFileId is called.
     */
    public DirectoryRecordImpl(DirectoryRecordType directoryRecordType, boolean inUse) {
        dicomObject = new DicomObject();
        this.directoryRecordType = directoryRecordType;
        this.inUse = inUse;
    }

    public DirectoryRecordImpl(DicomObject dicomObject) throws DicomException {
        this.dicomObject = dicomObject;
        // Any nonzero value of tag 46 marks the record in use.
        inUse = dicomObject.getI(46) != 0;
        directoryRecordType = DirectoryRecordType.get(dicomObject.getS(48));
        // When tag 50 is absent the constructor throws and referencedFileId stays null, which
        // getDescription treats as no file.
        try {
            referencedFileId = new ReferencedFileIdImpl(dicomObject);
        } catch (DicomException ignore) {
        }
    }

    public boolean isInUse() {
        return inUse;
    }

    public ReferencedFileId getReferencedFileId() {
        return referencedFileId;
    }

    public DirectoryRecordType getDirectoryRecordType() {
        return directoryRecordType;
    }

    public DirectoryRecord getChild() {
        return child;
    }

    /**
     * Links are plain references, so getChild returns whatever was set here, null by default.
     */
    public void setChild(DirectoryRecord child) {
        this.child = child;
    }

    public DirectoryRecord getNext() {
        return next;
    }

    public void setNext(DirectoryRecord next) {
        this.next = next;
    }

    public DicomObject getDicomObject() {
        return dicomObject;
    }

    /**
     * Replacing the data set does not re-derive the in-use flag, type or referenced file id from
     * it.
     */
    public void setDicomObject(DicomObject dicomObject) {
        if (dicomObject == null) {
            throw new IllegalArgumentException("DicomObject cannot be null");
        }
        this.dicomObject = dicomObject;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public void setDirectoryRecordType(DirectoryRecordType directoryRecordType) {
        this.directoryRecordType = directoryRecordType;
    }

    public void setReferencedFileId(String[] components) {
        referencedFileId = new ReferencedFileIdImpl(components);
    }

    public String toString() {
        return directoryRecordType.toString() + " Record";
    }

    /**
     * Appending needs a file-backed directory, and this in-memory record always refuses.
     */
    public void appendNext(DirectoryRecord sibling, int seqLengthOpt, int groupLengthOpt) throws IOException, DicomException {
        throw new UnsupportedOperationException("This method is only supported in conjunction with a JITDicomDirReader");
    }

    public void appendChild(DirectoryRecord child, int seqLengthOpt, int groupLengthOpt) throws IOException, DicomException {
        throw new UnsupportedOperationException("This method is only supported in conjunction with a JITDicomDirReader");
    }

}
