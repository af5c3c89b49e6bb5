/*
 * Holds and serialises the user-information item (type 0x50) of an association PDU, whose body is
 * a list of sub-items. read peeks at each sub-item's type byte, passes it to the matching item
 * class and subtracts the bytes consumed from the declared length until none remain. Sub-items it
 * does not recognise are skipped, and only their size is kept. getLength and write work from the
 * items gathered by addItem or read.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Vector;

class UserInformation
{
	private int itemType = 0x50;
	/**
	 * Total bytes, headers included, of the sub-items that read skipped as unrecognised.
	 */
	private int unknownLength = 0;

	private Vector items;

	public UserInformation()
	{
		items = new Vector();
	}

	public void addItem(PduItem item)
	{
		items.addElement(item);
	}

	public Vector getItems()
	{
		return items;
	}

	/**
	 * Four header bytes, plus each item's length, plus the skipped bytes; for example, items of 8
	 * and 12 bytes with nothing skipped give 24.
	 */
	public int getLength()
	{
		int length = 4;

		for (int i = 0; i < items.size(); i++)
		{
			length = length + ((PduItem)items.elementAt(i)).getLength();
		}

		return length + unknownLength;
	}

	public void write(DataOutputStream out) throws IOException
	{
		out.write(itemType);
		out.write(0);
		// The length field excludes the 4-byte header and is written as an unsigned 16-bit
		// big-endian value.
		out.writeChar(getLength() - 4);

		for (int itemNr = 0; itemNr < items.size(); itemNr++)
		{
			PduItem item = (PduItem)items.elementAt(itemNr);
			item.write(out);
		}
	}

	public int read(PushbackInputStream pbIn) throws IOException, IllegalValueException, UnknownUIDException
	{
		DataInputStream in = new DataInputStream(pbIn);

		if (in.read() != itemType)
		{
			throw (new IllegalValueException("itemtype field of received User Info Item  not " + itemType));

		}
		in.read();
		int length = in.readChar();

		int totalLength = length;

		while (length > 0)
		{
			int nextItemType = in.read();
			// The type byte is pushed back so that each item's own read sees its full header.
			pbIn.unread(nextItemType);

			if (nextItemType == 0x51)
			{
				MaxLengthItem maxLengthItem = new MaxLengthItem();
				int readLength = maxLengthItem.read(in);
				addItem(maxLengthItem);
				length = length - readLength;
			}
			else if (nextItemType == 0x52)
			{
				ImplementationClassUidItem classUidItem = new ImplementationClassUidItem();
				int readLength = classUidItem.read(in);
				addItem(classUidItem);

				length = length - readLength;
			}
			else if (nextItemType == 0x53)
			{
				AsyncOperationsItem asyncOperationsItem = new AsyncOperationsItem();
				int readLength = asyncOperationsItem.read(in);
				addItem(asyncOperationsItem);

				length = length - readLength;
			}
			else if (nextItemType == 0x54)
			{
				RoleSelectionItem roleSelectionItem = new RoleSelectionItem();
				int readLength = roleSelectionItem.read(in);
				addItem(roleSelectionItem);

				length = length - readLength;
			}
			else if (nextItemType == 0x55)
			{
				ImplementationVersionNameItem implementationVersionNameItem = new ImplementationVersionNameItem();
				int readLength = implementationVersionNameItem.read(in);
				addItem(implementationVersionNameItem);

				length = length - readLength;
			}
			else if (nextItemType == 0x56)
			{
				ExtendedNegotiationItem extendedNegotiationReadItem = new ExtendedNegotiationItem();
				int extendedNegotiationReadLength = extendedNegotiationReadItem.read(in);
				addItem(extendedNegotiationReadItem);

				length = length - extendedNegotiationReadLength;
			}
			else
			{
				// Unsupported sub-item: skip header and content, remember its size
				in.read();
				in.read();
				int unknownItemLength = in.readChar();
				in.readFully(new byte[unknownItemLength]);
				length = length - unknownItemLength - 4;
				unknownLength = unknownLength + unknownItemLength + 4;
			}
		}

		// Returns the bytes consumed, including this item's 4-byte header.
		return totalLength + 4;
	}
}
