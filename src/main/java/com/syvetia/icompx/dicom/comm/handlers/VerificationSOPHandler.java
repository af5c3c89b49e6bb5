package com.syvetia.icompx.dicom.comm.handlers;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.network.Association;
import com.garberex.dicom.network.DimseUtil;
import com.syvetia.icompx.dicom.comm.StorageResult;

import java.io.IOException;

/**
 * The Verification SOP class SCP: answers C-ECHO with success.
 * 
 */
public class VerificationSOPHandler implements SOPHandler {
	
	/**
	 * @see SOPHandler#handle(Association, DicomObject)
	 */
	public boolean handle(Association pAssociation, DicomObject pCommand) throws IOException, DicomException {
		pAssociation.send(4097, DimseUtil.createResponse(pCommand, StorageResult.SUCCESS), null);
		return true;
	} //end of handle()
	
} //end of class VerificationSOPHandler
