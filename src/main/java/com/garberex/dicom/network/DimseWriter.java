/*
 * Sends a DIMSE message, the command set and then any data set, as P-DATA-TF PDUs on an output
 * stream. Both objects are written through an inner PdvOutputStream that copies bytes into a
 * shared buffer. flush patches in the PDU and PDV headers and sends the buffer, and writePdvHeader
 * closes one PDV and reserves room for the next. The buffer, position and headerOffset fields are
 * that shared state, and flush resets position and headerOffset.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;
import java.io.OutputStream;

class DimseWriter
{
	private Dimse dimse;
	private byte[] buffer;
	private int position;
	private int headerOffset;
	private boolean isCommand;
	private OutputStream output;
	
	public DimseWriter(OutputStream output)
	{
		this.output = output;
	}

	/**
	 * The buffer is reused between calls and is reallocated only when a larger bufferSize is
	 * requested.
	 */
	void writeBlocking(Dimse dimse, int bufferSize, boolean isExplicitVr, boolean forceFlush, int transferSyntax) throws IOException, DicomException
	{
		this.dimse = dimse;
		this.isCommand = true;

		if (this.buffer == null || this.buffer.length < bufferSize)
		{
			this.buffer = new byte[bufferSize];			
		}
		
		// 12 skips the 6-byte PDU header and the first 6-byte PDV header; headerOffset marks where
		// that PDV header is patched in later.
		this.position = 12;
		this.headerOffset = 6;
		
		DicomObject command = dimse.getCommand();		
		PdvOutputStream pdvOutputStream = new PdvOutputStream();
		
		// Write command-set to PDU(s)
		command.write(pdvOutputStream, false, 8193, isExplicitVr);
		
		// Write data-set to (same) PDU(s), if any
		if (dimse.getDataSet() != null)
		{
			// With forceFlush the command set goes out in its own PDU marked last; otherwise its
			// PDV is closed as last, and the data set starts a new PDV in the same PDU.
			if (forceFlush)
			{
				flush(true);
			}
			else
			{
				writePdvHeader(true);
			}
			
			DicomObject dataSet = dimse.getDataSet();
			this.isCommand = false;
			dataSet.write(pdvOutputStream, false, transferSyntax, isExplicitVr);
		}
		
		pdvOutputStream.close();		
	}
	
	private void writePdvHeader(boolean isLast)
	{
		// The PDV length counts the context id and flag bytes plus the data: with 100 command
		// bytes, position is 112, giving 112 - 6 - 4 = 102.
		int pdvLength = this.position - this.headerOffset - 4;
		this.buffer[this.headerOffset] = (byte)(pdvLength >> 24);
		this.buffer[this.headerOffset + 1] = (byte)(pdvLength >> 16);
		this.buffer[this.headerOffset + 2] = (byte)(pdvLength >> 8);
		this.buffer[this.headerOffset + 3] = (byte)pdvLength;
		this.buffer[this.headerOffset + 4] = (byte)this.dimse.getPresentationContextId();
		this.buffer[this.headerOffset + 5] = 0;
		// Flag bit 0 marks a command fragment, and bit 1 marks the last fragment of its set.
		if (this.isCommand)
		{
			this.buffer[this.headerOffset + 5] |= 0x01;
		}
		else
		{
			this.buffer[this.headerOffset + 5] &= ~0x01;
		}
		if (isLast)
		{
			this.buffer[this.headerOffset + 5] |= 0x02;
		}
		else
		{
			this.buffer[this.headerOffset + 5] &= ~0x02;
		}
		// The next PDV header starts where this PDV ends, and position skips six bytes to leave
		// room for it.
		headerOffset += pdvLength + 4;
		position += 6;		
	}
	
	private void flush(boolean isLast) throws IOException
	{
		// Write PDU header
		int pduLength = this.position - 6;
		this.buffer[0] = 4;
		this.buffer[2] = (byte)(pduLength >> 24);
		this.buffer[3] = (byte)(pduLength >> 16);
		this.buffer[4] = (byte)(pduLength >> 8);
		this.buffer[5] = (byte)pduLength;
		
		// Write PDV header
		writePdvHeader(isLast);

		// Write PDU
		this.output.write(this.buffer, 0, this.position - 6);
		this.position = 12;
		this.headerOffset = 6;
	}
	
	class PdvOutputStream extends OutputStream
	{
		private byte[] singleByte = new byte[1];

		public void write(int b) throws IOException
		{
			this.singleByte[0] = (byte)b;
			this.write(this.singleByte, 0, 1);
		}

		public void write(byte[] data, int offset, int length) throws IOException
		{
			if (data == null)
			{
				throw new NullPointerException();
			}
			else if (offset < 0 || length < 0 || (offset + length) > data.length)
			{
				throw new IndexOutOfBoundsException();
			}
			else
			{
				int bytesLeft = length;
				while (bytesLeft > 0)
				{
					int amount = Math.min(bytesLeft, buffer.length - position);
					System.arraycopy(data, offset, buffer, position, amount);
					position += amount;
					offset += amount;
					bytesLeft -= amount;
					if (amount < bytesLeft)
					{
						DimseWriter.this.flush(false);
					}
				}				
			}						
		}

		public void close() throws IOException
		{
			// Closing sends what remains in the buffer as a PDU whose final PDV carries the last
			// flag.
			DimseWriter.this.flush(true);			
		}
	}
}
