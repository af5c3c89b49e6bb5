/*
 * An A-RELEASE response message, PDU type 6, carrying no parameters.
 */
package com.garberex.dicom.network;

/**
 * A-RELEASE response (PS3.8 9.3.7).
 */
public class ReleaseResponse extends ULServiceMessage
{
	public ReleaseResponse()
	{
		super(6);
	}
}
