/*
 * Prints a directory's record tree as text, one line per record. print starts at the root record.
 * printRecords walks each sibling chain through getNext and recurses into getChild one indentation
 * level deeper, so children appear right under their parent. Each line comes from getDescription.
 */
package com.garberex.dicom.dir.impl;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.dir.DicomDir;
import com.garberex.dicom.dir.DicomDirPrinter;
import com.garberex.dicom.dir.DirectoryRecord;
import com.garberex.dicom.dir.DirectoryRecordType;
import com.garberex.dicom.dir.ReferencedFileId;
import com.garberex.log.JdtLogger;

import java.io.PrintStream;

/**
 * Default implementation of {@link DicomDirPrinter}
 */
public class DicomDirPrinterImpl implements DicomDirPrinter {

    /**
     * Filled by the logger initializer on first use and reused afterwards.
     */
    static Class dicomDirPrinterImplClass;
    /**
     * Resolved once when the class loads; if the named class cannot be loaded, this class is taken.
     */
    private static JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(dicomDirPrinterImplClass == null ? (dicomDirPrinterImplClass = classForName("com.garberex.dicom.dir.a.f")) : dicomDirPrinterImplClass);

    public void print(DicomDir dicomDir, PrintStream out) {
        DirectoryRecord root = dicomDir.getRootDirectoryRecord();
        // A directory without a root record prints nothing.
        if (root == null) {
            return;
        }
        printRecords(out, root, 0);
    }

    private void printRecords(PrintStream out, DirectoryRecord root, int level) {
        // A do-while fits because the record passed in is never null: print checks the root, and a
        // child is only followed when non-null. Recursion depth follows nesting depth, not the
        // number of siblings.
        do {
            out.println(indentation(level) + getDescription(root));
            if (root.getChild() != null) {
                printRecords(out, root.getChild(), level + 1);
            }
            root = root.getNext();
        } while (root != null);
    }

    private String indentation(int level) {
        // Two spaces per level, so a record at level 2 gets four spaces and the root chain gets
        // none.
        String indent = "";
        for (int i = 0; i < level; i++) {
            indent = indent + "  ";
        }
        return indent;
    }

    public String getDescription(DirectoryRecord dr) {
        String filePath = null;
        ReferencedFileId rfId = dr.getReferencedFileId();
        if (rfId != null) {
            filePath = rfId.getPath();
        }
        DirectoryRecordType recordType = dr.getDirectoryRecordType();
        // The line is the record type, then " <name:value>" for each significant tag with a value,
        // then " <label:path>" when a file path exists, with the label taken from the dictionary
        // description of tag 50.
        StringBuffer buffer = new StringBuffer(recordType.toString());
        appendSignificantTags(dr.getDicomObject(), recordType.getSignificantTags(), buffer);
        if (filePath != null) {
            buffer.append(" <").append(DDict.getDescription(50)).append(":").append(filePath).append(">");
        }
        return buffer.toString();
    }

    private void appendSignificantTags(DicomObject dicomObject, int[] tags, StringBuffer buffer) {
        for (int i = 0; i < tags.length; i++) {
            int tag = tags[i];
            String name = DDict.getDescription(tag);
            // A value that reads as null adds nothing, and a tag whose value cannot be read is
            // logged and skipped while the remaining tags are still appended.
            try {
                String value = dicomObject.getS(tag);
                if (value != null) {
                    buffer.append(" <").append(name).append(":").append(value).append(">");
                }
            } catch (DicomException e) {
                logger.error("error retrieving significant values", e);
            }
        }
    }

    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // a name that is not loaded: the logger takes this class
            return DicomDirPrinterImpl.class;
        }
    }
}
