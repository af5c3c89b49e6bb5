/*
 * Picks the codec for a PDU's type code, encodes the PDU into one PduBuffer kept across calls,
 * then writes the bytes to the stream.
 */
package com.garberex.dicom.network;

import java.io.IOException;
import java.io.OutputStream;

class PduWriter
{
	private OutputStream stream;
	private PduBuffer buffer = new PduBuffer();
	
	public PduWriter(OutputStream stream)
	{
		this.stream = stream;
	}
	
	public void write(Pdu pdu) throws IOException, PduException
	{
		PduCodec codec = PduCodecFactory.forType(pdu.getType());
		codec.encode(pdu, buffer);
		buffer.writeTo(stream);		
	}
}
