/*
 * An A-RELEASE request message, PDU type 5, carrying no parameters.
 */
package com.garberex.dicom.network;

/**
 * A-RELEASE request (PS3.8 9.3.6).
 */
public class ReleaseRequest extends ULServiceMessage
{
	public ReleaseRequest()
	{
		super(5);
	}
}
