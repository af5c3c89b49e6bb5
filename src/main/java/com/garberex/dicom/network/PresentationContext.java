/*
 * Encodes and decodes a presentation context item in two forms. The proposed form (0x20) holds an
 * abstract syntax sub-item and transfer syntax sub-items. The answered form (0x21) holds a result
 * and at most one transfer syntax. itemType, set by a constructor or by read, picks the type byte.
 * write sends getLength through writeHeader, so the sub-items must be set before writing.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Presentation context item: as proposed (0x20), with its abstract syntax and transfer syntaxes,
 * or as answered (0x21), with its result and the accepted transfer syntax.
 */
class PresentationContext extends PduItem
{
	/**
	 * Stays 0x20 unless the answering constructor or read changes it.
	 */
	private int itemType = 0x20;
	private int id;
	private int result;
	private AbstractSyntaxItem abstractSyntaxItem;
	private Vector transferSyntaxes = new Vector();

	public PresentationContext()
	{
	}

	public PresentationContext(int id, AbstractSyntaxItem abstractSyntaxItem, Vector transferSyntaxes)
	{
		this.id = id;
		this.abstractSyntaxItem = abstractSyntaxItem;
		this.transferSyntaxes = transferSyntaxes;
	}

	/**
	 * @param transferSyntax null for none
	 */
	public PresentationContext(int id, int result, TransferSyntaxItem transferSyntax)
	{
		this.itemType = 0x21;
		this.id = id;
		this.result = result;
		if (transferSyntax != null)
		{
			transferSyntaxes.addElement(transferSyntax);
		}
	}

	public int getId()
	{
		return id;
	}

	/** @return the result of an answered context (PS3.8 Table 9-18), 0 for acceptance */
	public int getResult()
	{
		return result;
	}

	public AbstractSyntaxItem getAbstractSyntaxItem()
	{
		return abstractSyntaxItem;
	}

	/** @return the TransferSyntaxItems */
	public Vector getTransferSyntaxes()
	{
		return transferSyntaxes;
	}

	public int getLength()
	{
		// The 4-byte header plus the ID, reserved, result and reserved bytes. For example, a
		// 20-byte abstract syntax item and two 23-byte transfer syntax items give 74.
		int length = 8;
		if (abstractSyntaxItem != null)
		{
			length = length + abstractSyntaxItem.getLength();
		}
		for (int i = 0; i < transferSyntaxes.size(); i++)
		{
			length = length + ((TransferSyntaxItem)transferSyntaxes.elementAt(i)).getLength();
		}
		return length;
	}

	public void write(DataOutputStream out) throws IOException
	{
		writeHeader(out, itemType);
		out.write(id);
		out.write(0);
		out.write(result);
		out.write(0);
		if (abstractSyntaxItem != null)
		{
			abstractSyntaxItem.write(out);
		}
		for (int i = 0; i < transferSyntaxes.size(); i++)
		{
			((TransferSyntaxItem)transferSyntaxes.elementAt(i)).write(out);
		}
	}

	public int read(DataInputStream in) throws IOException, IllegalValueException, UnknownUIDException
	{
		// The header is read by hand because two item types are allowed, which readHeader cannot
		// check.
		itemType = in.read();
		if (itemType != 0x20 && itemType != 0x21)
		{
			throw new IllegalValueException("item type " + itemType + " read, presentation context expected");
		}
		in.read();
		int length = in.readUnsignedShort();
		byte[] value = new byte[length];
		in.readFully(value);
		// Value bytes 0 and 2 hold the ID and result; bytes 1 and 3 are reserved.
		id = value[0] & 0xFF;
		result = value[2] & 0xFF;

		// The transfer syntax of a context not accepted is not significant
		if (itemType == 0x21 && result != 0)
		{
			return length + 4;
		}
		// Sub-items are parsed from the value bytes, so parsing cannot run past this item.
		DataInputStream items = new DataInputStream(new ByteArrayInputStream(value, 4, length - 4));
		while (items.available() > 0)
		{
			// Peeks at the type byte so that the sub-item's own read can still check it.
			items.mark(1);
			int subItemType = items.read();
			items.reset();
			if (subItemType == 0x30)
			{
				abstractSyntaxItem = new AbstractSyntaxItem();
				abstractSyntaxItem.read(items);
			}
			else
			{
				// Any other type is read as a transfer syntax, whose header check rejects anything
				// but 0x40.
				TransferSyntaxItem transferSyntaxItem = new TransferSyntaxItem();
				transferSyntaxItem.read(items);
				transferSyntaxes.addElement(transferSyntaxItem);
			}
		}
		return length + 4;
	}
}
