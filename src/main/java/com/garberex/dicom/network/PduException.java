package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;

/**
 * A PDU that cannot be encoded or decoded.
 */
class PduException extends DicomException
{
	public PduException(String s)
	{
		super(s);
	}

	public PduException(Throwable cause)
	{
		super(cause.toString());
		initCause(cause);
	}
}
