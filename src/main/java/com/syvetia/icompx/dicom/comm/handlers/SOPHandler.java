package com.syvetia.icompx.dicom.comm.handlers;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.network.Association;

import java.io.IOException;

/**
 * Serves the requests of one SOP class on an SCP connection.
 * 
 */
public interface SOPHandler {
	
	/**
	 * Handles a request and sends its response(s); the request's data set, if any, is given by
	 * <code>pAssociation.receiveData()</code>.
	 * 
	 * @param pAssociation The association the request came on.
	 * @param pCommand The request command.
	 * @return True to keep the association, false to end it.
	 */
	boolean handle(Association pAssociation, DicomObject pCommand) 
		throws IOException, DicomException, IllegalValueException;
	
} //end of interface SOPHandler
