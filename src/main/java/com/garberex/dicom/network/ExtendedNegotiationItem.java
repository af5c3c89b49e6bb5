/*
 * Encodes and decodes the SOP class extended negotiation sub-item. Its value is a two-byte UID
 * length, the SOP class UID, and then opaque application bytes that fill the rest of the item.
 * write takes the header length from getLength, so both fields must be set before writing.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SOP class extended negotiation sub-item (0x56, PS3.7 D.3.3.5).
 */
class ExtendedNegotiationItem extends PduItem
{
	private UIDEntry abstractSyntax;
	private byte[] data;

	public ExtendedNegotiationItem()
	{
	}

	public ExtendedNegotiationItem(UIDEntry abstractSyntax, byte[] data)
	{
		this.abstractSyntax = abstractSyntax;
		this.data = data;
	}

	public UIDEntry getAbstractSyntax()
	{
		return abstractSyntax;
	}

	public byte[] getData()
	{
		return data;
	}

	public int getLength()
	{
		// The 4-byte header plus the 2-byte UID length field. For example, a 10-character UID and
		// 3 data bytes give 19.
		return 6 + abstractSyntax.getValue().length() + data.length;
	}

	public void write(DataOutputStream out) throws IOException
	{
		writeHeader(out, 0x56);
		out.writeShort(abstractSyntax.getValue().length());
		out.writeBytes(abstractSyntax.getValue());
		out.write(data);
	}

	public int read(DataInputStream in) throws IOException, IllegalValueException, UnknownUIDException
	{
		int length = readHeader(in, 0x56);
		int uidLength = in.readUnsignedShort();
		abstractSyntax = readUid(in, uidLength);
		data = new byte[length - 2 - uidLength];
		in.readFully(data);
		return length + 4;
	}
}
