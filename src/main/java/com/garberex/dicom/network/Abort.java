package com.garberex.dicom.network;

/**
 * A-ABORT or A-P-ABORT (PS3.8 9.3.8).
 */
public class Abort extends ULServiceMessage implements Response
{
	/** source: the service user; 2 is the service provider */
	public static final int DICOM_UL_SERVICE_USER = 0;
	public static final int REASON_NOT_SPECIFIED = 0;

	private int source;
	private int reason;

	public Abort(int source, int reason)
	{
		super(7);
		this.source = source;
		this.reason = reason;
	}

	public int getSource()
	{
		return source;
	}

	public int getReason()
	{
		return reason;
	}

	public String toString()
	{
		return super.toString() + " source " + source + ", reason " + reason;
	}
}
