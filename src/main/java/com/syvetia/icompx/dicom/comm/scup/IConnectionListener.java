package com.syvetia.icompx.dicom.comm.scup;

/**
 * Listens to the association state of a Connection.
 * 
 */
public interface IConnectionListener {
	
	/**
	 * @param pConnection The connection whose association is established.
	 */
	void onConnectionEstablished(Connection pConnection);
	
	/**
	 * @param pConnection The connection whose association is released.
	 */
	void onConnectionReleased(Connection pConnection);
	
	/**
	 * @param pConnection The connection whose association is aborted or broken.
	 */
	void onConnectionAborted(Connection pConnection);
	
} //end of interface IConnectionListener
