/*
 * Keeps the two window counts of the asynchronous operations sub-item, and writes or reads them
 * after an item header of type 0x53, each as a 16-bit big-endian value.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asynchronous operations window sub-item (0x53, PS3.7 D.3.3.3).
 */
class AsyncOperationsItem extends PduItem
{
	/**
	 * Both counts stay 1 until set or read.
	 */
	private int maxOperationsInvoked = 1;
	private int maxOperationsPerformed = 1;

	public int getMaxOperationsInvoked()
	{
		return maxOperationsInvoked;
	}

	public void setMaxOperationsInvoked(int maxOperationsInvoked)
	{
		this.maxOperationsInvoked = maxOperationsInvoked;
	}

	public int getMaxOperationsPerformed()
	{
		return maxOperationsPerformed;
	}

	public void setMaxOperationsPerformed(int maxOperationsPerformed)
	{
		this.maxOperationsPerformed = maxOperationsPerformed;
	}

	/**
	 * Returns the same 8 that read reports, so size and parse agree.
	 */
	public int getLength()
	{
		return 8;
	}

	public void write(DataOutputStream out) throws IOException
	{
		writeHeader(out, 0x53);
		// writeShort keeps only the low 16 bits, so 65536 goes out as 0.
		out.writeShort(maxOperationsInvoked);
		out.writeShort(maxOperationsPerformed);
	}

	public int read(DataInputStream in) throws IOException, IllegalValueException
	{
		readHeader(in, 0x53);
		// Read values range from 0 to 65535.
		maxOperationsInvoked = in.readUnsignedShort();
		maxOperationsPerformed = in.readUnsignedShort();
		return 8;
	}
}
