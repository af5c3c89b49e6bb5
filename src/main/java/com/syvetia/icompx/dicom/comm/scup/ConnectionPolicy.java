package com.syvetia.icompx.dicom.comm.scup;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.Response;

import java.io.IOException;

/**
 * Decides how an SCP connection answers an association request.
 * 
 */
public interface ConnectionPolicy {
	
	/**
	 * Returns the AE title that the SCP answers to.
	 * 
	 * @return The called AE title.
	 */
	String getCalledTitle();
	
	/**
	 * Answers an association request.
	 * 
	 * @param pRequest The association request.
	 * @param pRemoteHostName The name of the requesting host.
	 * @return An Acknowledge to accept the association, a Reject otherwise.
	 */
	Response getResponseOfAssociateRequest(Request pRequest, String pRemoteHostName) 
		throws IOException, IllegalValueException, UnknownUIDException;
	
} //end of interface ConnectionPolicy
