/*
 * Encodes and decodes the A-RELEASE-RP PDU, whose body is four reserved bytes.
 */
package com.garberex.dicom.network;

class ReleaseResponseCodec implements PduCodec
{
	protected ReleaseResponseCodec()
	{
	}

	public void encode(Pdu pdu, PduBuffer buffer) throws PduException
	{
		if ((pdu.getType() != 6) || (!(pdu instanceof ReleaseResponse)))
		{
			throw new PduException("class " + getClass().getName() + " can only format release response PDU");
		}

		// Type 6, a reserved byte, big-endian length 4, then four zero bytes: 10 bytes in all.
		buffer.write(new byte[] {(byte)6, (byte)0, (byte)0, (byte)0, (byte)0, (byte)4, (byte)0, (byte)0, (byte)0, (byte)0});
	}

	public Pdu decode(PduBuffer buffer) throws PduException
	{
		int length = buffer.getLength() - 6;
		// Checks only the body length, not the type byte or the reserved bytes.
		if (length != 4)
		{
			throw new PduException("Incorrect pdu length " + length + " for release response, should be 4");
		}

		return new ReleaseResponse();
	}
}
