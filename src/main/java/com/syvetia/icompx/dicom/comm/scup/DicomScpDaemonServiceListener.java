package com.syvetia.icompx.dicom.comm.scup;

/**
 * Listens to the associations of a DicomScpDaemonService.
 * 
 */
public interface DicomScpDaemonServiceListener {
	
	/**
	 * @param pConnection The connection whose association is established.
	 */
	void associationEstablished(Connection pConnection);
	
	/**
	 * @param pConnection The connection whose association is released or aborted.
	 */
	void associationStopped(Connection pConnection);
	
	/**
	 * @param pException The failure of the server socket.
	 */
	void serverSocketException(Exception pException);
	
} //end of interface DicomScpDaemonServiceListener
