/*
 * Converts Abort PDUs to and from raw bytes through an AbortPduBody, which does the field layout.
 * encode serialises the body into a byte array and appends it to the PduBuffer, and decode parses
 * the buffer's bytes back into a Pdu.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class AbortCodec implements PduCodec
{
	protected AbortCodec()
	{
	}
	
	public void encode(Pdu pdu, PduBuffer buffer) throws PduException
	{
		// Both the type code and the Java class must match, so a PDU of another class that carries
		// type 7 is refused too.
		if ((pdu.getType() != 7) || (!(pdu instanceof Abort)))
		{
			throw new PduException("class " + getClass().getName() + " can only format Abort PDU");
		}
		
		try
		{
			Abort abort = (Abort)pdu;
			AbortPduBody abortPduBody = new AbortPduBody(abort.getSource(), abort.getReason());
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			abortPduBody.write(o);
			buffer.write(o.toByteArray());
		}
		catch (IOException e)
		{
			throw new PduException(e);
		}	
	}

	public Pdu decode(PduBuffer buffer) throws PduException
	{
		AbortPduBody abortPduBody = new AbortPduBody();
		try
		{
			// Only the first getLength bytes are parsed, because the buffer's backing array can be
			// longer than the PDU it holds.
			ByteArrayInputStream in = new ByteArrayInputStream(buffer.getBytes(), 0, buffer.getLength());
			abortPduBody.read(in);
			in.close();
			return abortPduBody.toPdu();
		}
		catch (IllegalValueException e)
		{
			throw new PduException(e);
		}
		catch (IOException e)
		{
			throw new PduException(e);
		}		
	}
}
