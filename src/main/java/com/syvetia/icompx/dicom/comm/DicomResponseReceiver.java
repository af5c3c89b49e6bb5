package com.syvetia.icompx.dicom.comm;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.network.Association;

import java.io.IOException;

/**
 * Handles the DIMSE responses that arrive on an SCP connection.
 * 
 */
public interface DicomResponseReceiver {
	
	/**
	 * Handles a response; its data set, if any, is given by <code>pAssociation.receiveData()</code>.
	 * 
	 * @param pAssociation The association the response came on.
	 * @param pCommand The response command.
	 * @return True to keep the association, false to end it.
	 */
	boolean handleResponse(Association pAssociation, DicomObject pCommand) 
		throws IOException, DicomException, IllegalValueException;
	
} //end of interface DicomResponseReceiver
