/*
 * Writes and reads the abstract syntax sub-item, holding its UID as a registry entry.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Abstract syntax sub-item (0x30) of a presentation context.
 */
class AbstractSyntaxItem extends PduItem
{
	private UIDEntry abstractSyntax;

	public AbstractSyntaxItem()
	{
	}

	public AbstractSyntaxItem(UIDEntry abstractSyntax)
	{
		this.abstractSyntax = abstractSyntax;
	}

	public UIDEntry getAbstractSyntax()
	{
		return abstractSyntax;
	}

	public int getLength()
	{
		// Four header bytes plus one byte per UID character, so a 17-character UID gives 21.
		return 4 + abstractSyntax.getValue().length();
	}

	public void write(DataOutputStream out) throws IOException
	{
		writeHeader(out, 0x30);
		out.writeBytes(abstractSyntax.getValue());
	}

	public int read(DataInputStream in) throws IOException, IllegalValueException, UnknownUIDException
	{
		int length = readHeader(in, 0x30);
		abstractSyntax = readUid(in, length);
		// Counts the four header bytes too, so the caller can subtract the whole item from its
		// remaining length.
		return length + 4;
	}
}
