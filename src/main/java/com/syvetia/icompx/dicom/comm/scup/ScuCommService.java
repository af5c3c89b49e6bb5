package com.syvetia.icompx.dicom.comm.scup;

import com.garberex.dicom.network.Association;

/**
 * A service that sends DICOM messages to a remote SCP.
 * 
 */
public interface ScuCommService {
	
	/**
	 * Returns the association with the remote SCP.
	 * 
	 * @return The association, null when none is open.
	 */
	Association getAssociation();
	
} //end of interface ScuCommService
