package com.garberex.dicom.dir.impl;

import com.garberex.dicom.charset.DicomCharset;

/**
 * File-set ID, File-set Descriptor File ID and its character set; each may be null.
 */
public class FilesetIdentification {

    private String fileSetId;
    private String descriptorFileId;
    private DicomCharset charset;

    public FilesetIdentification(String fileSetId, String descriptorFileId, DicomCharset charset) {
        this.fileSetId = fileSetId;
        this.descriptorFileId = descriptorFileId;
        this.charset = charset;
    }

    public String getFileSetId() {
        return fileSetId;
    }

    public String getDescriptorFileId() {
        return descriptorFileId;
    }

    public DicomCharset getCharset() {
        return charset;
    }
}
