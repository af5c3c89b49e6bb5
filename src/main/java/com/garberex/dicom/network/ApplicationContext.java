/*
 * Writes and reads the application context item; an instance that has not read anything carries
 * the default name.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Application context item (0x10): the DICOM application context name.
 */
class ApplicationContext extends PduItem
{
	private String name = "1.2.840.10008.3.1.1.1";

	public int getLength()
	{
		// The default 21-character name gives 25, four header bytes included.
		return 4 + name.length();
	}

	public void write(DataOutputStream out) throws IOException
	{
		writeHeader(out, 0x10);
		out.writeBytes(name);
	}

	public int read(DataInputStream in) throws IOException, IllegalValueException
	{
		int length = readHeader(in, 0x10);
		name = readString(in, length);
		// Includes the header, matching getLength.
		return length + 4;
	}
}
