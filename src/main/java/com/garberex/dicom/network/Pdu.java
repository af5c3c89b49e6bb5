package com.garberex.dicom.network;

/**
 * A protocol data unit (PS3.8 9.3).
 */
interface Pdu
{
	/** @return the PDU-type byte */
	public int getType();
}
