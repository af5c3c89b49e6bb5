package com.syvetia.icompx.dicom.comm.scup;

/**
 * The settings of an association with a remote SCP: titles, address and the presentation
 * contexts to propose.
 * 
 */
public class ConnectionSettingsAsScu {
	
	/** The calling (own) AE title. */
	private String mCallingTitle;
	/** The called (remote) AE title. */
	private String mRemoteTitle;
	/** The host of the remote SCP. */
	private String mHost;
	/** The port of the remote SCP. */
	private int mPort;
	/** The abstract syntax constants, one per presentation context. */
	private int[] mAbstractSyntaxes;
	/** The transfer syntax constants of each presentation context. */
	private int[][] mTransferSyntaxes;
	
	public String getCallingTitle() {
		return mCallingTitle;
	}
	
	public void setCallingTitle(String pCallingTitle) {
		mCallingTitle = pCallingTitle;
	}
	
	public String getRemoteTitle() {
		return mRemoteTitle;
	}
	
	public void setRemoteTitle(String pRemoteTitle) {
		mRemoteTitle = pRemoteTitle;
	}
	
	public String getHost() {
		return mHost;
	}
	
	public void setHost(String pHost) {
		mHost = pHost;
	}
	
	public int getPort() {
		return mPort;
	}
	
	public void setPort(int pPort) {
		mPort = pPort;
	}
	
	public int[] getAbstractSyntaxes() {
		return mAbstractSyntaxes;
	}
	
	public void setAbstractSyntaxes(int[] pAbstractSyntaxes) {
		mAbstractSyntaxes = pAbstractSyntaxes;
	}
	
	public int[][] getTransferSyntaxes() {
		return mTransferSyntaxes;
	}
	
	public void setTransferSyntaxes(int[][] pTransferSyntaxes) {
		mTransferSyntaxes = pTransferSyntaxes;
	}
	
} //end of class ConnectionSettingsAsScu
