/*
 * Carries the implementation version name as bare ISO-8859-1 text, whose length is the item length
 * in the header, and write emits one byte per char. read turns NUL bytes into spaces and trims
 * padding, so the decoded name can be shorter than the bytes read.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implementation version name sub-item (0x55, PS3.7 D.3.3.2).
 */
class ImplementationVersionNameItem extends PduItem
{
	private String implementationVersionName;

	public ImplementationVersionNameItem()
	{
	}

	public ImplementationVersionNameItem(String implementationVersionName)
	{
		this.implementationVersionName = implementationVersionName;
	}

	public String getImplementationVersionName()
	{
		return implementationVersionName;
	}

	public int getLength()
	{
		// The 4-byte header plus one byte per character.
		return 4 + implementationVersionName.length();
	}

	public void write(DataOutputStream out) throws IOException
	{
		writeHeader(out, 0x55);
		out.writeBytes(implementationVersionName);
	}

	public int read(DataInputStream in) throws IOException, IllegalValueException
	{
		int length = readHeader(in, 0x55);
		implementationVersionName = readString(in, length);
		return length + 4;
	}
}
