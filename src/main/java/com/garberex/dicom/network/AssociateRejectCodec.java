/*
 * Encodes a Reject into the fixed 10-byte A-ASSOCIATE-RJ PDU and decodes such a PDU back into a
 * Reject.
 */
package com.garberex.dicom.network;

/**
 * A-ASSOCIATE-RJ PDU (PS3.8 9.3.4): type 03, length 4, reserved, result, source, reason.
 */
class AssociateRejectCodec implements PduCodec
{
	protected AssociateRejectCodec()
	{
	}

	public void encode(Pdu pdu, PduBuffer buffer) throws PduException
	{
		if ((pdu.getType() != 3) || (!(pdu instanceof Reject)))
		{
			throw new PduException("class " + getClass().getName() + " can only format Associate Reject PDU");
		}

		Reject reject = (Reject)pdu;
		buffer.write(new byte[] {(byte)3, (byte)0, (byte)0, (byte)0, (byte)0, (byte)4, (byte)0, (byte)reject.getResult(), (byte)reject.getSource(), (byte)reject.getReason()});
	}

	public Pdu decode(PduBuffer buffer) throws PduException
	{
		// The whole PDU must be exactly 10 bytes; the message reports the length field value, so a
		// 12-byte buffer shows 6.
		if (buffer.getLength() != 10)
		{
			throw new PduException("Incorrect pdu length " + (buffer.getLength() - 6) + " for associate reject, should be 4");
		}

		byte[] bytes = buffer.getBytes();
		// Masked so that bytes above 127 stay positive.
		return new Reject(bytes[7] & 0xFF, bytes[8] & 0xFF, bytes[9] & 0xFF);
	}
}
