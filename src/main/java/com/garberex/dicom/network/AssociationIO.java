package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.UIDEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Whole upper layer messages over one connection: association primitives as their PDUs, DIMSE
 * messages as P-DATA-TF PDUs, reassembled from their fragments when read. It keeps the
 * A-ASSOCIATE request and acknowledge that pass, for the transfer syntax of each presentation
 * context and the peer's maximum PDU length.
 */
public class AssociationIO
{
	private InputStream in;
	private OutputStream out;
	private PduWriter pduWriter;
	private DimseWriter dimseWriter;
	private PduBuffer buffer = new PduBuffer();

	private Acknowledge acknowledge;
	/** largest P-DATA-TF PDU length the peer receives */
	private int peerMaxPduSize = 16384;

	public AssociationIO(InputStream in, OutputStream out)
	{
		this.in = in;
		this.out = out;
		this.pduWriter = new PduWriter(out);
		this.dimseWriter = new DimseWriter(out);
	}

	public void write(ULServiceMessage message) throws IOException, DicomException
	{
		if (message instanceof Dimse)
		{
			Dimse dimse = (Dimse)message;
			dimseWriter.writeBlocking(dimse, peerMaxPduSize + 6, false, false, getTransferSyntax(dimse.getPresentationContextId()));
			out.flush();
			return;
		}
		if (message instanceof Acknowledge)
		{
			acknowledge = (Acknowledge)message;
		}
		pduWriter.write(message);
		if (message instanceof Abort)
		{
			close();
		}
	}

	public ULServiceMessage read() throws IOException, DicomException
	{
		buffer.readFrom(in);
		ULServiceMessage message = decode();
		if (message instanceof Request)
		{
			setPeerMaxPduSize(((Request)message).getMaxPduSize());
		}
		else if (message instanceof Acknowledge)
		{
			acknowledge = (Acknowledge)message;
			setPeerMaxPduSize(acknowledge.getMaxPduSize());
		}
		else if (message instanceof Reject || message instanceof ReleaseResponse || message instanceof Abort)
		{
			// the association has ended, and its connection with it
			close();
		}
		return message;
	}

	/** Closes the connection. */
	public void close() throws IOException
	{
		out.close();
		in.close();
	}

	private void setPeerMaxPduSize(int maxPduSize)
	{
		if (maxPduSize > 0)
		{
			peerMaxPduSize = maxPduSize;
		}
	}

	/** @return the message of the PDU in the buffer; for P-DATA, the next whole Dimse */
	private ULServiceMessage decode() throws IOException, DicomException
	{
		int pduType = buffer.getBytes()[0] & 0xFF;
		if (pduType != 4)
		{
			return (ULServiceMessage)PduCodecFactory.forType(pduType).decode(buffer);
		}

		ByteArrayOutputStream commandBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream dataBytes = new ByteArrayOutputStream();
		Command command = null;
		while (true)
		{
			List pdvItems = ((PDataTfPdu)PduCodecFactory.forType(4).decode(buffer)).getPdvItems();
			for (int i = 0; i < pdvItems.size(); i++)
			{
				PDataTfPdu.PdvItem pdv = (PDataTfPdu.PdvItem)pdvItems.get(i);
				(pdv.command ? commandBytes : dataBytes).write(buffer.getBytes(), pdv.offset + 6, pdv.length - 2);
				if (pdv.command && pdv.last)
				{
					// The command set is always Implicit VR Little Endian
					command = new Command();
					command.read(new ByteArrayInputStream(commandBytes.toByteArray()), true);
					// 8: Command Data Set Type, 0x0101 for none
					if (command.getI(8) == 0x0101)
					{
						return new Dimse(pdv.contextId, command, null);
					}
				}
				else if (pdv.last && command != null)
				{
					ByteArrayInputStream data = new ByteArrayInputStream(dataBytes.toByteArray());
					return new Dimse(pdv.contextId, command, new DicomReader().read(data, getTransferSyntax(pdv.contextId), true));
				}
			}
			buffer.readFrom(in);
			if ((buffer.getBytes()[0] & 0xFF) != 4)
			{
				return decode();
			}
		}
	}

	/** @return the accepted transfer syntax of the presentation context, 8193 if there is none */
	private int getTransferSyntax(int presentationContextId)
	{
		for (int i = 0; acknowledge != null && i < acknowledge.getPresentationContexts(); i++)
		{
			UIDEntry transferSyntax = acknowledge.getTransferSyntax(i);
			if ((acknowledge.getPresentationContextID(i) & 0xFF) == presentationContextId && transferSyntax != null)
			{
				return transferSyntax.getConstant();
			}
		}
		return 8193;
	}
}
