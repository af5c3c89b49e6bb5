package com.garberex.dicom.network;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One whole PDU: the 6-byte header and the body.
 */
class PduBuffer
{
	private byte[] bytes = new byte[6];
	private int length;

	/** Replaces the content by a whole PDU. */
	public void write(byte[] pdu)
	{
		bytes = pdu;
		length = pdu.length;
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public int getLength()
	{
		return length;
	}

	public void writeTo(OutputStream out) throws IOException
	{
		out.write(bytes, 0, length);
		out.flush();
	}

	/** Replaces the content by the next PDU of the stream. */
	public void readFrom(InputStream in) throws IOException
	{
		DataInputStream din = new DataInputStream(in);
		din.readFully(bytes, 0, 6);
		int pduLength = ((bytes[2] & 0xFF) << 24) | ((bytes[3] & 0xFF) << 16) | ((bytes[4] & 0xFF) << 8) | (bytes[5] & 0xFF);
		if (pduLength < 0)
		{
			throw new IOException("PDU length " + (pduLength & 0xFFFFFFFFL) + " too large");
		}
		if (bytes.length < pduLength + 6)
		{
			byte[] header = bytes;
			bytes = new byte[pduLength + 6];
			System.arraycopy(header, 0, bytes, 0, 6);
		}
		din.readFully(bytes, 6, pduLength);
		length = pduLength + 6;
	}
}
