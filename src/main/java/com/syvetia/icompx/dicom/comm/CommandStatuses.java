package com.syvetia.icompx.dicom.comm;

/**
 * Status codes of DIMSE responses (PS3.7 Annex C); see StorageResult for their values.
 * 
 */
public interface CommandStatuses {
} //end of interface CommandStatuses
