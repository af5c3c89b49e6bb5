package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Maximum length sub-item (0x51, PS3.8 D.1): the largest P-DATA-TF PDU length the sender
 * receives, 0 for no limit.
 */
class MaxLengthItem extends PduItem
{
	private int maxPduSize;

	public MaxLengthItem()
	{
	}

	public MaxLengthItem(int maxPduSize)
	{
		this.maxPduSize = maxPduSize;
	}

	public int getMaxPduSize()
	{
		return maxPduSize;
	}

	public int getLength()
	{
		return 8;
	}

	public void write(DataOutputStream out) throws IOException
	{
		writeHeader(out, 0x51);
		out.writeInt(maxPduSize);
	}

	public int read(DataInputStream in) throws IOException, IllegalValueException
	{
		readHeader(in, 0x51);
		maxPduSize = in.readInt();
		return 8;
	}
}
