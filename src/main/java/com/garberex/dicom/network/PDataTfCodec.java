/*
 * Decodes P-DATA-TF PDUs only. It walks the PDV items after the 6-byte PDU header, records each
 * item's offset, length, context id and flags without copying the data, and wraps the list in a
 * PDataTfPdu.
 */
package com.garberex.dicom.network;

import java.util.ArrayList;
import java.util.List;

class PDataTfCodec implements PduCodec
{
	protected PDataTfCodec()
	{
	}

	public void encode(Pdu pdu, PduBuffer buffer) throws PduException
	{
		throw new UnsupportedOperationException("method not implemented");
	}

	public Pdu decode(PduBuffer buffer) throws PduException
	{
		byte[] bytes = buffer.getBytes();
		int length = buffer.getLength();		
		
		int offset = 6;
		List pdvs = new ArrayList();
		while (offset < length)
		{
			if (length - offset < 6)
			{
				throw new PduException("length of PDataTF pdu inconsistent with lengths of contained PDVs");
			}
			PDataTfPdu.PdvItem pdvItem = new PDataTfPdu.PdvItem();
			pdvItem.offset = offset;
			pdvItem.length = ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
			// A PDV length counts its context id and flag bytes, so a value below 2 is impossible,
			// and the item may not run past the end of the PDU.
			if (pdvItem.length < 2 || pdvItem.length > length - offset - 4)
			{
				throw new PduException("length of PDataTF pdu inconsistent with lengths of contained PDVs");
			}
			pdvItem.contextId = bytes[offset + 4] & 0xFF;
			pdvItem.command = (bytes[offset + 5] & 0x1) != 0;
			pdvItem.last = (bytes[offset + 5] & 0x2) != 0;
			pdvs.add(pdvItem);
			// Each item takes 4 length bytes plus its length; for example, an item at offset 6
			// with length 102 moves offset to 112.
			offset = offset + pdvItem.length + 4;
		}
		
		if (offset != length)
		{
			throw new PduException("length of PDataTF pdu inconsistent with lengths of contained PDVs");	
		}
		
		return new PDataTfPdu(pdvs);
	}
}
