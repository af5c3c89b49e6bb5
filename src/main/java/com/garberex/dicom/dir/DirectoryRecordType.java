package com.garberex.dicom.dir;

import java.util.HashMap;

/**
 * The directory record types of PS3.3 with their key tags (dictionary indices). A name that is
 * not among them gives a type of its own without key tags.
 */
public class DirectoryRecordType {

    private static final HashMap types = new HashMap();

    static {
        int[] instance = {67, 73, 430};
        add("PATIENT", new int[]{147, 148});
        add("STUDY", new int[]{64, 70, 99, 425, 427, 77});
        add("SERIES", new int[]{81, 426, 428});
        add("IMAGE", new int[]{430});
        add("RT DOSE", new int[]{430});
        add("RT STRUCTURE SET", new int[]{430, 780});
        add("RT PLAN", new int[]{430, 862});
        add("RT TREAT RECORD", new int[]{430});
        add("PRESENTATION", new int[]{430});
        String[] names = {"WAVEFORM", "SR DOCUMENT", "KEY OBJECT DOC", "SPECTROSCOPY", "RAW DATA",
                "REGISTRATION", "FIDUCIAL", "ENCAP DOC", "MEASUREMENT", "SURFACE", "PLAN"};
        for (int i = 0; i < names.length; i++) {
            add(names[i], instance);
        }
    }

    private String name;
    private int[] significantTags;

    private DirectoryRecordType(String name, int[] significantTags) {
        this.name = name;
        this.significantTags = significantTags;
    }

    private static DirectoryRecordType add(String name, int[] significantTags) {
        DirectoryRecordType type = new DirectoryRecordType(name, significantTags);
        types.put(name, type);
        return type;
    }

    /**
     * @param name the value of Directory Record Type; blanks around it are ignored
     * @return the type, null for null
     */
    public static synchronized DirectoryRecordType get(String name) {
        if (name == null) {
            return null;
        }
        DirectoryRecordType type = (DirectoryRecordType) types.get(name.trim());
        return type != null ? type : add(name.trim(), new int[0]);
    }

    public int[] getSignificantTags() {
        return significantTags;
    }

    public String toString() {
        return name;
    }
}
