package com.garberex.dicom.network;

import com.garberex.dicom.UIDEntry;

/**
 * The extended negotiation of an A-ASSOCIATE request for one SOP class.
 */
public class ExtendedNegotiation
{
	private UIDEntry abstractSyntax;
	private byte[] data;

	public UIDEntry getAbstractSyntax()
	{
		return abstractSyntax;
	}

	public void setAbstractSyntax(UIDEntry abstractSyntax)
	{
		this.abstractSyntax = abstractSyntax;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}
}
