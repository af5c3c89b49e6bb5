package com.garberex.dicom;

/**
 * Thrown whenever some DICOM specific operation goes wrong.
 */
public class DicomException extends Exception {
	
    /**
     * Constructs a DicomException with no detail message. 
     */ 
    public DicomException() {
    }

    /**
     * Constructs a DicomException with the specified detail message. 
     * A detail message is a String that describes this particular exception.
     * @param s the String containing a detail message
     */
    public DicomException(String s) {
        super(s);
    }

    /**
     * Builds a DicomException with given group and element value in the 
     * exception string, and a detail message.
     * @param group the group of the tag
     * @param element the element of the tag
     * @param s the String containing a detail message
     */
    public DicomException(int group, int element, String s) {
        // The message starts with the tag text from DumpUtils.tagString, followed by ": " and the
        // detail.
        super(DumpUtils.tagString(group, element) + ": " + s);
    }


    /**
     * Builds a DicomException with the description of the given tag in the
     * exception string, and a detail message.
     * @param tag the dicom tag corresponding to the exception
     * @param s the String containing a detail message
     * @see DDict
     */
    public DicomException(int tag, String s) {
        // A single int is taken as a whole tag and described through DDict, not as a group. Use
        // the three-argument form for a group and element pair.
        super(DDict.getDescription(tag) + ": " + s);
    }
}
