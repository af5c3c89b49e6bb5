/*
 * Encodes and checks release-request PDUs, which carry no variable content.
 */
package com.garberex.dicom.network;

class ReleaseRequestCodec implements PduCodec
{
	protected ReleaseRequestCodec()
	{
	}
	
	public void encode(Pdu pdu, PduBuffer buffer) throws PduException
	{
		if ((pdu.getType() != 5) || (!(pdu instanceof ReleaseRequest)))
		{
			throw new PduException("class " + getClass().getName() + " can only format release request PDU");
		}
		
		// A fixed 10 bytes: type 5, a reserved byte, a big-endian length of 4, then four reserved
		// bytes.
		buffer.write(new byte[] {(byte)5, (byte)0, (byte)0, (byte)0, (byte)0, (byte)4, (byte)0, (byte)0, (byte)0, (byte)0});
	}

	public Pdu decode(PduBuffer buffer) throws PduException
	{
		// The 6-byte header is excluded, so only a body of exactly 4 bytes is accepted.
		int length = buffer.getLength() - 6;
		if (length != 4)
		{
			throw new PduException("Incorrect pdu length " + length + "for release request , should be 4");
		}
		
		return new ReleaseRequest();
	}
}
