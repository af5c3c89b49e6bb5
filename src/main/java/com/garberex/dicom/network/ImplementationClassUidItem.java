/*
 * Carries the implementation class UID as bare ISO-8859-1 text, whose length is the item length in
 * the header. read turns NUL bytes into spaces and trims, so a decoded value can be shorter than
 * the bytes read.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implementation class UID sub-item (0x52, PS3.7 D.3.3.2).
 */
class ImplementationClassUidItem extends PduItem
{
	private String implementationClassUid;

	public ImplementationClassUidItem()
	{
	}

	public ImplementationClassUidItem(String implementationClassUid)
	{
		this.implementationClassUid = implementationClassUid;
	}

	public String getImplementationClassUid()
	{
		return implementationClassUid;
	}

	public int getLength()
	{
		return 4 + implementationClassUid.length();
	}

	public void write(DataOutputStream out) throws IOException
	{
		writeHeader(out, 0x52);
		out.writeBytes(implementationClassUid);
	}

	public int read(DataInputStream in) throws IOException, IllegalValueException
	{
		int length = readHeader(in, 0x52);
		implementationClassUid = readString(in, length);
		// Adds the 4 header bytes, as PduItem.read requires.
		return length + 4;
	}
}
