/*
 * Encodes a Request message into A-ASSOCIATE-RQ PDU bytes and decodes such bytes into a Request,
 * both through AssociateRequestPdu, wrapping each checked exception in a PduException.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A-ASSOCIATE-RQ PDU, through AssociateRequestPdu.
 */
class AssociateRequestCodec implements PduCodec
{
	protected AssociateRequestCodec()
	{
	}

	public void encode(Pdu pdu, PduBuffer buffer) throws PduException
	{
		if ((pdu.getType() != 0x01) || (!(pdu instanceof Request)))
		{
			throw new PduException("class " + getClass().getName() + " can only format Associate Request PDU");
		}

		try
		{
			AssociateRequestPdu associateRequestPdu = new AssociateRequestPdu((Request)pdu);
			// getLength is only the starting capacity; the stream grows if more is written.
			ByteArrayOutputStream o = new ByteArrayOutputStream(associateRequestPdu.getLength());
			associateRequestPdu.write(o);
			buffer.write(o.toByteArray());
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

	public Pdu decode(PduBuffer buffer) throws PduException
	{
		AssociateRequestPdu associateRequestPdu = new AssociateRequestPdu();
		try
		{
			// Only the first getLength bytes of the buffer's array are parsed, so any bytes past
			// the PDU in that array are ignored.
			associateRequestPdu.read(new ByteArrayInputStream(buffer.getBytes(), 0, buffer.getLength()));
			// read has already built the Request by this point.
			return associateRequestPdu.getRequest();
		}
		catch (IllegalValueException e)
		{
			throw new PduException(e);
		}
		catch (UnknownUIDException e)
		{
			throw new PduException(e);
		}
		catch (IOException e)
		{
			throw new PduException(e);
		}
	}
}
