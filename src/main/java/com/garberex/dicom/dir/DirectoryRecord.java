package com.garberex.dicom.dir;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;

/**
 * A record of a DICOMDIR, linked to its next sibling and its first child.
 */
public interface DirectoryRecord {

    boolean isInUse();

    void setInUse(boolean inUse);

    ReferencedFileId getReferencedFileId();

    void setReferencedFileId(String[] components);

    DirectoryRecordType getDirectoryRecordType();

    void setDirectoryRecordType(DirectoryRecordType directoryRecordType);

    DirectoryRecord getChild();

    void setChild(DirectoryRecord child);

    DirectoryRecord getNext();

    void setNext(DirectoryRecord next);

    DicomObject getDicomObject();

    void setDicomObject(DicomObject dicomObject);

    /**
     * Writes sibling as the next record of this one.
     * @param seqLengthOpt sequence length option of DicomWriter
     * @param groupLengthOpt group length option of DicomWriter
     */
    void appendNext(DirectoryRecord sibling, int seqLengthOpt, int groupLengthOpt) throws IOException, DicomException;

    /**
     * Writes child as the first record of the lower level of this one.
     */
    void appendChild(DirectoryRecord child, int seqLengthOpt, int groupLengthOpt) throws IOException, DicomException;
}
