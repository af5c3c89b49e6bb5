/*
 * Encodes and decodes the fixed 10-byte A-ABORT PDU, and turns the decoded source and reason into
 * an Abort message.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The A-ABORT PDU (PS3.8 9.3.8): type 07, length 4, two reserved bytes, source and reason.
 */
class AbortPduBody
{
	private int source;
	private int reason;

	public AbortPduBody()
	{
	}

	public AbortPduBody(int source, int reason)
	{
		this.source = source;
		this.reason = reason;
	}

	public void write(OutputStream out) throws IOException
	{
		// Source and reason are cast to byte, so only their low eight bits are sent.
		out.write(new byte[] {(byte)7, (byte)0, (byte)0, (byte)0, (byte)0, (byte)4, (byte)0, (byte)0, (byte)source, (byte)reason});
	}

	public void read(InputStream in) throws IOException, IllegalValueException
	{
		byte[] pdu = new byte[10];
		new DataInputStream(in).readFully(pdu);
		// Byte 5 is the low byte of the four-byte length field.
		if (pdu[0] != 7 || pdu[5] != 4)
		{
			throw new IllegalValueException("not an A-ABORT PDU of length 4");
		}
		// Masked so that values 128 to 255 are not read as negative.
		source = pdu[8] & 0xFF;
		reason = pdu[9] & 0xFF;
	}

	public Pdu toPdu()
	{
		return new Abort(source, reason);
	}
}
