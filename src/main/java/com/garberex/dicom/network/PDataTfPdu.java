package com.garberex.dicom.network;

import java.util.List;

/**
 * The P-DATA-TF PDU (PS3.8 9.3.5): presentation data values that point into the PduBuffer read.
 */
class PDataTfPdu implements Pdu
{
	private List pdvItems;

	public PDataTfPdu(List pdvItems)
	{
		this.pdvItems = pdvItems;
	}

	public int getType()
	{
		return 4;
	}

	/** @return the PdvItems */
	public List getPdvItems()
	{
		return pdvItems;
	}

	static class PdvItem
	{
		/** of the item's length field in the PDU */
		int offset;
		/** of the item, context ID and header byte included */
		int length;
		int contextId;
		boolean last;
		boolean command;
	}
}
