/*
 * Converts associate-acknowledge PDUs (type 0x02) to and from bytes through
 * AssociateAcknowledgePdu, which holds the field layout and the conversion to and from the
 * Acknowledge model object. Every checked failure from building, writing or parsing is rewrapped
 * as PduException, so callers handle a single exception type.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class AssociateAcknowledgeCodec implements PduCodec
{
	protected AssociateAcknowledgeCodec()
	{
	}
	
	public void encode(Pdu pdu, PduBuffer buffer) throws PduException
	{
		if ((pdu.getType() != 0x02) || (!(pdu instanceof Acknowledge)))
		{
			throw new PduException("class " + getClass().getName() + " can only format Associate Acknowledge PDU");
		}
		
		try
		{
			AssociateAcknowledgePdu associateAcknowledgePdu = new AssociateAcknowledgePdu((Acknowledge)pdu);
			// The stream's initial capacity is taken from the PDU's own computed length.
			ByteArrayOutputStream o = new ByteArrayOutputStream(associateAcknowledgePdu.getLength());
			associateAcknowledgePdu.write(o);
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
		AssociateAcknowledgePdu associateAcknowledgePdu = new AssociateAcknowledgePdu();
		try
		{
			// Bounded by getLength because the backing array may be longer than the PDU being
			// decoded.
			ByteArrayInputStream in = new ByteArrayInputStream(buffer.getBytes(), 0, buffer.getLength());
			associateAcknowledgePdu.read(in);
			in.close();
			return associateAcknowledgePdu.toPdu();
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
