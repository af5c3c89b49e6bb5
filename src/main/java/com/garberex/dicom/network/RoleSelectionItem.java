/*
 * Encodes and decodes the SCU/SCP role selection sub-item. Its value is a two-byte UID length, the
 * SOP class UID, then one byte each for the SCU and SCP roles. read resolves the UID through the
 * registry and falls back to an entry with constant 0 when the UID is unknown.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SCU/SCP role selection sub-item (0x54, PS3.7 D.3.3.4).
 */
class RoleSelectionItem extends PduItem
{
	private UIDEntry abstractSyntax;
	private int scuRole;
	private int scpRole;

	public RoleSelectionItem()
	{
	}

	public RoleSelectionItem(UIDEntry abstractSyntax, int scuRole, int scpRole)
	{
		this.abstractSyntax = abstractSyntax;
		this.scuRole = scuRole;
		this.scpRole = scpRole;
	}

	public UIDEntry getAbstractSyntax()
	{
		return abstractSyntax;
	}

	public int getScuRole()
	{
		return scuRole;
	}

	public int getScpRole()
	{
		return scpRole;
	}

	public int getLength()
	{
		// The 4-byte header, the 2-byte UID length field and the two role bytes. For example, a
		// 12-character UID gives 20.
		return 8 + abstractSyntax.getValue().length();
	}

	public void write(DataOutputStream out) throws IOException
	{
		writeHeader(out, 0x54);
		out.writeShort(abstractSyntax.getValue().length());
		out.writeBytes(abstractSyntax.getValue());
		out.write(scuRole);
		out.write(scpRole);
	}

	public int read(DataInputStream in) throws IOException, IllegalValueException, UnknownUIDException
	{
		int length = readHeader(in, 0x54);
		abstractSyntax = readUid(in, in.readUnsignedShort());
		scuRole = in.read();
		scpRole = in.read();
		return length + 4;
	}
}
