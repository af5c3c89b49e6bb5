package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A variable item of an A-ASSOCIATE PDU, or a sub-item (PS3.8 9.3.2, Annex D): item type,
 * reserved byte, 2-byte length, value.
 */
abstract class PduItem
{
	/** @return the length of the item, its 4-byte header included */
	public abstract int getLength();

	public abstract void write(DataOutputStream out) throws IOException;

	/** @return the number of bytes read, the header included */
	public abstract int read(DataInputStream in) throws IOException, IllegalValueException, UnknownUIDException;

	/** Writes the item header for getLength(). */
	void writeHeader(DataOutputStream out, int itemType) throws IOException
	{
		out.write(itemType);
		out.write(0);
		out.writeShort(getLength() - 4);
	}

	/** @return the item length read from the header */
	static int readHeader(DataInputStream in, int itemType) throws IOException, IllegalValueException
	{
		int type = in.read();
		if (type != itemType)
		{
			throw new IllegalValueException("item type " + type + " read, " + itemType + " expected");
		}
		in.read();
		return in.readUnsignedShort();
	}

	/** @return the text without padding */
	static String readString(DataInputStream in, int length) throws IOException
	{
		byte[] b = new byte[length];
		in.readFully(b);
		return new String(b, "ISO-8859-1").replace('\0', ' ').trim();
	}

	/** @return the registry's entry of the UID, else one with constant 0 (which no syntax has) */
	static UIDEntry readUid(DataInputStream in, int length) throws IOException
	{
		String uid = readString(in, length);
		try
		{
			return UID.getUIDEntry(uid);
		}
		catch (UnknownUIDException e)
		{
			return new UIDEntry(0, uid, "unknown", 0);
		}
	}
}
