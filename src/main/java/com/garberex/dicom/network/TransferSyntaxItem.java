/*
 * Encodes and decodes a transfer syntax sub-item whose value is only the UID text, with its length
 * taken from the item header. Unknown UIDs decode to an entry with constant 0 instead of failing.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Transfer syntax sub-item (0x40) of a presentation context.
 */
class TransferSyntaxItem extends PduItem
{
	private UIDEntry uid;

	public TransferSyntaxItem()
	{
	}

	public TransferSyntaxItem(UIDEntry uid)
	{
		this.uid = uid;
	}

	public UIDEntry getUid()
	{
		return uid;
	}

	public int getLength()
	{
		// The 4-byte header plus the UID text. For example, a 19-character UID gives 23.
		return 4 + uid.getValue().length();
	}

	public void write(DataOutputStream out) throws IOException
	{
		writeHeader(out, 0x40);
		out.writeBytes(uid.getValue());
	}

	public int read(DataInputStream in) throws IOException, IllegalValueException, UnknownUIDException
	{
		int length = readHeader(in, 0x40);
		uid = readUid(in, length);
		return length + 4;
	}
}
