package com.garberex.dicom.network;

/**
 * A-ASSOCIATE-RJ (PS3.8 9.3.4). Result 1 permanent, 2 transient; source 1 service user, 2 ACSE
 * provider, 3 presentation provider; the reason as the source gives it.
 */
public class Reject extends ULServiceMessage implements Response
{
	private int result;
	private int source;
	private int reason;

	public Reject(int result, int source, int reason)
	{
		super(3);
		this.result = result;
		this.source = source;
		this.reason = reason;
	}

	public int getResult()
	{
		return result;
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
		return super.toString() + " result " + result + ", source " + source + ", reason " + reason;
	}
}
