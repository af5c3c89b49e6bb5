package com.syvetia.icompx.dicom.comm;

/**
 * Intended to return results of a DICOM storage or query/retrieve operation. A StorageResult object
 * contains a "status" and a "comment" value. 
 * The status value allows to know how the operation went whereas the comment allows to 
 * detail cases where an error happended. Furthermore, the comment field is intended to be used
 * in auditing scenarios. 
 *
 */
public class StorageResult {
    /**
     * Standard status codes to be returned in "CommandStatus" value tag.
     */
    public static final int SUCCESS                 = 0x0000;
    /**
     * Several names below share a value: 0xA900, 0xC000 and 0xB000 each appear twice. A comparison
     * against one name of such a pair also matches the other, so the constant name a caller reads
     * cannot tell which condition occurred.
     */
    public static final int REFUSED_OUT_OF_RESOURCES = 0xA700;
    
    public static final int FAILURE_REFUSED_OUT_OF_RESOURCES_NB_MATCHES = 0xA701;
    public static final int FAILURE_REFUSED_OUT_OF_RESOURCES_SUB_OPERATIONS = 0xA702;
    public static final int FAILURE_REFUSED_MOVE_DESTINATION_UNKNOWN = 0xA801;
    public static final int FAILURE_IDENTIFIER_DOES_NOT_MATCH_SOPCLASS = 0xA900;
    public static final int ERROR_DATASET_DOES_NOT_MATCH_SOPCLASS = 0xA900;
    
    public static final int FAILURE_UNABLE_TO_PROCESS = 0xC000;
    public static final int CANNOT_UNDERSTAND         = 0xC000;
    public static final int WARNING                         = 0xB000;
    public static final int WARNING_COERCION_OF_DATA_ELEMENTS = 0xB000;

    public static final int ELEMENTS_DISCARDED = 0xB006;
    public static final int DATASET_DOES_NOT_MATCH_SOPCLASS = 0xB007;
    
    /**
     * Contains status of operation.
     */
    private int mStatus;
    /**
     * Contains comment detailing error in case of status mismatch, for example, or whatever
     * related information that the user might need to know.
     */
    private String mComment;
    
    /**
     * Initializes status and comment.
     * @param pStatus status of the operation.
     * @param pComment comment detailing the outcome.
     */
    public StorageResult(final int pStatus, final String pComment) {
        // There are no setters, so status and comment stay as given here for the object's
        // lifetime.
        mStatus  = pStatus;
        mComment = pComment;
    }
    
    /**
     * Returns current status.
     * @return int  current status.
     */
    public int getStatus() {
        return mStatus;
    }
    
    /**
     * Returns current comment.
     * @return String  current comment.
     */
    public String getComment() {
        return mComment;
    }
}
