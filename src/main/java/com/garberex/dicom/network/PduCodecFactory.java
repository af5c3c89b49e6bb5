/*
 * Maps a PDU-type byte to one shared codec instance. The array index equals the type, so slot 0
 * stays empty.
 */
package com.garberex.dicom.network;

/**
 * The codec of each PDU type.
 */
class PduCodecFactory
{
	private static final PduCodec[] codecs =
	{
		null, new AssociateRequestCodec(), new AssociateAcknowledgeCodec(), new AssociateRejectCodec(), new PDataTfCodec(),
		new ReleaseRequestCodec(), new ReleaseResponseCodec(), new AbortCodec()
	};

	static PduCodec forType(int pduType) throws PduException
	{
		// Rejects 0, negatives and types above 7.
		if (pduType < 1 || pduType >= codecs.length)
		{
			throw new PduException("unknown PDU type " + pduType);
		}
		return codecs[pduType];
	}
}
