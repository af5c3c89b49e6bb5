package com.garberex.dicom.network;

/**
 * A message of the upper layer service (PS3.8 7): an association primitive, or a DIMSE message
 * carried by P-DATA. The message type is 1000 plus the type of the PDU that carries it.
 */
public abstract class ULServiceMessage implements Pdu
{
	private static final String[] names =
	{
		"", "A-ASSOCIATE-RQ", "A-ASSOCIATE-AC", "A-ASSOCIATE-RJ", "P-DATA", "A-RELEASE-RQ", "A-RELEASE-RP", "A-ABORT"
	};

	private int pduType;

	ULServiceMessage(int pduType)
	{
		this.pduType = pduType;
	}

	public int getType()
	{
		return pduType;
	}

	public int getMessageType()
	{
		return 1000 + pduType;
	}

	public String toString()
	{
		return names[pduType];
	}
}
