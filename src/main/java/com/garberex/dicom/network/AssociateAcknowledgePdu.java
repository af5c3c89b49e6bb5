/*
 * Converts between an Acknowledge message and the bytes of the A-ASSOCIATE-AC PDU. The Acknowledge
 * constructor takes the titles and presentation contexts and builds a user information item with
 * the max PDU size and the implementation class UID and version name; getLength and write then
 * produce the bytes. The no-argument constructor is paired with read, after which toPdu builds an
 * Acknowledge from what was parsed.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Vector;

/**
 * The A-ASSOCIATE-AC PDU (PS3.8 9.3.3), the counterpart of AssociateRequestPdu: presentation context items 0x21
 * with a result and the accepted transfer syntax.
 */
class AssociateAcknowledgePdu
{
	private int pduType = 0x02;

	private String calledTitle = "";
	private String callingTitle = "";

	private ApplicationContext applicationContext = new ApplicationContext();
	private Vector presentationContexts = new Vector();
	private UserInformation userInfo = new UserInformation();

	public AssociateAcknowledgePdu()
	{
	}

	public AssociateAcknowledgePdu(Acknowledge acknowledge) throws IllegalValueException
	{
		calledTitle = acknowledge.getCalledTitle();
		callingTitle = acknowledge.getCallingTitle();
		// The Acknowledge's own Vector is used, not a copy, so the contexts it holds are the ones
		// written.
		presentationContexts = acknowledge.presentationContexts;
		userInfo.addItem(new MaxLengthItem(acknowledge.getMaxPduSize()));
		userInfo.addItem(new ImplementationClassUidItem(Request.IMPLEMENTATION_CLASS_UID));
		userInfo.addItem(new ImplementationVersionNameItem(Request.IMPLEMENTATION_VERSION_NAME));
	}

	public int getLength()
	{
		// The 74 fixed bytes are 6 of PDU header, 4 of version and reserved, two 16-byte titles
		// and 32 reserved.
		int length = 74 + applicationContext.getLength();
		for (int i = 0; i < presentationContexts.size(); i++)
		{
			length = length + ((PresentationContext)presentationContexts.elementAt(i)).getLength();
		}
		return length + userInfo.getLength();
	}

	public void write(OutputStream out) throws IOException
	{
		DataOutputStream dout = new DataOutputStream(out);
		dout.write(pduType);
		dout.write(0);
		// The length field leaves out the 6 header bytes that hold it.
		dout.writeInt(getLength() - 6);
		dout.writeShort(1); // protocol version
		dout.writeShort(0);
		writeTitle(dout, calledTitle);
		writeTitle(dout, callingTitle);
		dout.write(new byte[32]);
		applicationContext.write(dout);
		for (int i = 0; i < presentationContexts.size(); i++)
		{
			((PresentationContext)presentationContexts.elementAt(i)).write(dout);
		}
		userInfo.write(dout);
	}

	private static void writeTitle(DataOutputStream out, String title) throws IOException
	{
		out.writeBytes(title);
		// Pads the title to 16 bytes with spaces.
		for (int i = title.length(); i < 16; i++)
		{
			out.write(' ');
		}
	}

	public void read(InputStream inputStream) throws IOException, IllegalValueException, UnknownUIDException
	{
		PushbackInputStream pb = new PushbackInputStream(inputStream);
		DataInputStream in = new DataInputStream(pb);

		if (in.read() != pduType)
		{
			throw new IllegalValueException("PDU-type field of Associate Acknowledge PDU not " + pduType);
		}
		in.read();
		// The field counts from the byte after it; subtracting 68 (4 of version and reserved, 32
		// of titles, 32 reserved) leaves the bytes of the items.
		int length = in.readInt() - 68;
		in.readInt(); // protocol version, reserved
		calledTitle = PduItem.readString(in, 16);
		callingTitle = PduItem.readString(in, 16);
		in.readFully(new byte[32]);

		while (length > 0)
		{
			int itemType = in.read();
			// The type byte is pushed back so that the item's own read, or the skip below, sees
			// the whole header.
			pb.unread(itemType);
			if (itemType == 0x10)
			{
				length = length - applicationContext.read(in);
			}
			else if (itemType == 0x21)
			{
				PresentationContext presentationContext = new PresentationContext();
				length = length - presentationContext.read(in);
				presentationContexts.addElement(presentationContext);
			}
			else if (itemType == 0x50)
			{
				length = length - userInfo.read(pb);
			}
			else
			{
				// Reads the type and reserved bytes; an unknown item with 6 data bytes takes 10
				// off the remaining length.
				in.readShort();
				int itemLength = in.readUnsignedShort();
				in.readFully(new byte[itemLength]);
				length = length - itemLength - 4;
			}
		}
	}

	public Pdu toPdu()
	{
		Acknowledge acknowledge = new Acknowledge();
		acknowledge.setCalledTitle(calledTitle);
		acknowledge.setCallingTitle(callingTitle);
		acknowledge.presentationContexts = presentationContexts;
		Vector items = userInfo.getItems();
		for (int i = 0; i < items.size(); i++)
		{
			Object item = items.elementAt(i);
			// Only the max length item is carried over. When none was received, the Acknowledge
			// keeps its 16384 default, and when there are several, the last one wins.
			if (item instanceof MaxLengthItem)
			{
				acknowledge.setMaxPduSize(((MaxLengthItem)item).getMaxPduSize());
			}
		}
		return acknowledge;
	}
}
