/*
 * Contract for converting one PDU type between model objects and PduBuffer bytes.
 */
package com.garberex.dicom.network;

interface PduCodec
{
	public void encode(Pdu pdu, PduBuffer buffer) throws PduException;

	public Pdu decode(PduBuffer buffer) throws PduException;
}
