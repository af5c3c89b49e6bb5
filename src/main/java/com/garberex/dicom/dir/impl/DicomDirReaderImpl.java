/*
 * Loads a directory object fully into memory and turns it into a DicomDir. The File and
 * InputStream variants parse a DicomObject and pass it to read(DicomObject). That method copies
 * the file meta information, builds the fileset identification from string tags, sets the
 * consistency flag and links the records of the record sequence. readRecords builds every record
 * first and links them second, because next and child links hold file offsets that may point to
 * items later in the sequence.
 */
package com.garberex.dicom.dir.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.charset.DicomCharset;
import com.garberex.dicom.dir.DicomDir;
import com.garberex.dicom.dir.DicomDirReader;
import com.garberex.dicom.dir.DirectoryRecord;
import com.garberex.log.JdtLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of {@link DicomDirReader}. The complete Records structure is
 * preloaded into memory.
 */
public class DicomDirReaderImpl implements DicomDirReader {

    static Class dicomDirPrinterImplClass;
    private static JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(dicomDirPrinterImplClass == null ? (dicomDirPrinterImplClass = classForName("com.garberex.dicom.dir.a.f")) : dicomDirPrinterImplClass);

    public DicomDir read(File file) throws IOException, DicomException {
        // The stream is closed in finally, so it is released whether reading succeeds or throws.
        InputStream in = new FileInputStream(file);
        try {
            return read(in);
        } finally {
            in.close();
        }
    }

    /**
     * Returns <code>read(file)</code>. The threshold is however ignored.
     */
    public DicomDir read(File file, long threshold) throws IOException, DicomException {
        return read(file);
    }

    public DicomDir read(InputStream in) throws IOException, DicomException {
        DicomObject dicomObject = new DicomObject();
        dicomObject.read(in);
        return read(dicomObject);
    }

    public DicomDir read(DicomObject obj) throws DicomException {
        DicomDir dicomDir = new DicomDirImpl();
        dicomDir.setFileMetaInformation(obj.getFileMetaInformation());
        dicomDir.setFilesetIdentification(readFilesetIdentification(obj));
        // The fileset counts as consistent only when tag 43 reads as 0.
        dicomDir.setFilesetConsistent(obj.getI(43) == 0);
        dicomDir.setRootDirectoryRecord(readRecords(obj));
        return dicomDir;
    }

    private FilesetIdentification readFilesetIdentification(DicomObject dicomObject) throws DicomException {
        String fsId = dicomObject.getS(38);
        String fsdfId = dicomObject.getS(39);
        DicomCharset charset = null;
        String charsetString = dicomObject.getS(40);
        // Without tag 40 the charset stays null.
        if (charsetString != null) {
            charset = DicomCharset.lookup(charsetString);
        }
        return new FilesetIdentification(fsId, fsdfId, charset);
    }

    private DirectoryRecord readRecords(DicomObject obj) throws DicomException {
        int size = obj.getSize(44);
        // An empty or missing record sequence gives a directory with no root record.
        if (size <= 0) {
            logger.warn("empty directoryrecord sequence found");
            return null;
        }
        // records keyed by the file offset of their sequence item
        Map offsets = new HashMap(size);
        for (int i = 0; i < size; i++) {
            DicomObject dicomObject = (DicomObject) obj.get(44, i);
            DirectoryRecordImpl r = new DirectoryRecordImpl(dicomObject);
            offsets.put(new Long(obj.getOffset(44, i)), r);
        }
        // Second pass: each record's next (tag 45) and child (tag 47) offsets are looked up among
        // the item offsets, and an offset that matches no item leaves the link null. For example,
        // items at offsets 400 and 520, where the first holds next 520, become siblings.
        for (int i = 0; i < size; i++) {
            DirectoryRecord r = (DirectoryRecord) offsets.get(new Long(obj.getOffset(44, i)));
            Long nextOffset = (Long) r.getDicomObject().get(45);
            Long childOffset = (Long) r.getDicomObject().get(47);
            if (nextOffset != null) {
                r.setNext((DirectoryRecord) offsets.get(nextOffset));
            }
            if (childOffset != null) {
                r.setChild((DirectoryRecord) offsets.get(childOffset));
            }
        }
        // offset of the first record of the root directory
        return (DirectoryRecord) offsets.get(obj.getLong(41, 0));
    }

    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // a name that is not loaded: the logger takes this class
            return DicomDirReaderImpl.class;
        }
    }

}
