/*
 * Holds a referenced file id as an array of path components, read from tag 50 of a record or given
 * directly. It turns them into a platform path string or into a File under a root directory.
 */
package com.garberex.dicom.dir.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.dir.ReferencedFileId;

import java.io.File;

public class ReferencedFileIdImpl implements ReferencedFileId {

    private String[] m_components;

    public ReferencedFileIdImpl(DicomObject dicomObject) throws DicomException {
        int size = dicomObject.getSize(50);
        // A size of -1 means the tag is absent, and a size of 0 yields an empty array and an empty
        // path.
        if (size == -1) {
            throw new DicomException("Field 'referencedFileID' not found in dicom object");
        }
        m_components = new String[size];
        for (int i = 0; i < m_components.length; i++) {
            m_components[i] = dicomObject.getS(50, i);
        }
    }

    public ReferencedFileIdImpl(String[] components) {
        m_components = components;
    }

    public String[] getComponents() {
        return m_components;
    }

    public String getPath() {
        StringBuffer buffer = new StringBuffer();
        // Components are joined with the platform separator, so {"A","B"} becomes A/B on Unix, and
        // a null array gives an empty string.
        for (int i = 0; m_components != null && i < m_components.length; i++) {
            buffer.append(m_components[i]);
            if (i != m_components.length - 1) {
                buffer.append(File.separator);
            }
        }
        return buffer.toString();
    }

    public String toString() {
        return getPath();
    }

    public File getFile(File root) {
        File file = root;
        for (int i = 0; m_components != null && i < m_components.length; i++) {
            // A component of "..", one holding a slash or backslash, or an absolute one stops the
            // build with an IllegalArgumentException.
            checkComponent(m_components[i]);
            file = new File(file, m_components[i]);
        }
        return file;
    }

    private static void checkComponent(String component) {
        if (component == null) {
            return;
        }
        if (component.equals("..")
                || component.indexOf('/') != -1
                || component.indexOf('\\') != -1
                || component.indexOf(File.separatorChar) != -1
                || new File(component).isAbsolute()) {
            throw new IllegalArgumentException("Invalid referenced file id component: " + component);
        }
    }

}
