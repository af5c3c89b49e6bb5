package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * One association, for the requestor or the acceptor, over an AssociationIO. A DIMSE message is
 * read whole: receiveCommand returns its command, receiveData then its data set.
 */
public class Association
{
	/** what peek finds next */
	public static final int PDATA_PDU = 10;
	public static final int RELEASE_REQUEST = 11;
	public static final int ABORT = 12;
	public static final int RELEASE_RESPONSE = 13;
	public static final int ASSOCIATE_REQUEST = 14;
	public static final int ASSOCIATE_ACKNOWLEDGE = 15;
	public static final int ASSOCIATE_REJECT = 16;

	/** peek codes by PDU type */
	private static final int[] peekCodes = { -1, ASSOCIATE_REQUEST, ASSOCIATE_ACKNOWLEDGE, ASSOCIATE_REJECT, PDATA_PDU, RELEASE_REQUEST, RELEASE_RESPONSE, ABORT };

	private PushbackInputStream in;
	private AssociationIO io;
	private String implementationClassUID;
	private Request request;
	private Acknowledge acknowledge;
	/** data set of the last DIMSE message received */
	private DicomObject data;

	public Association(InputStream in, OutputStream out)
	{
		// peek puts back the byte it reads
		this.in = new PushbackInputStream(in);
		this.io = new AssociationIO(this.in, out);
	}

	/** @param implementationClassUID the one of the A-ASSOCIATE-RQ sent */
	public void setImplementationClassUID(String implementationClassUID)
	{
		this.implementationClassUID = implementationClassUID;
	}

	public void sendAssociateRequest(Request request) throws IOException, IllegalValueException
	{
		if (implementationClassUID != null)
		{
			request.setImplementationClassUID(implementationClassUID);
		}
		this.request = request;
		write(request);
	}

	/** @return the Acknowledge, Reject or Abort */
	public Response receiveAssociateResponse() throws IOException, IllegalValueException
	{
		Response response = (Response)receive(Response.class);
		if (response instanceof Acknowledge)
		{
			acknowledge = (Acknowledge)response;
		}
		return response;
	}

	public Request receiveAssociateRequest() throws IOException, IllegalValueException
	{
		request = (Request)receive(Request.class);
		return request;
	}

	/** @param response an Acknowledge or a Reject */
	public void sendAssociateResponse(Response response) throws IOException, IllegalValueException
	{
		if (response instanceof Acknowledge)
		{
			acknowledge = (Acknowledge)response;
		}
		write((ULServiceMessage)response);
	}

	public void sendReleaseRequest() throws IOException, IllegalValueException
	{
		write(new ReleaseRequest());
	}

	public void receiveReleaseResponse() throws IOException, IllegalValueException
	{
		receive(ReleaseResponse.class);
	}

	public void receiveReleaseRequest() throws IOException, IllegalValueException
	{
		receive(ReleaseRequest.class);
	}

	public void sendReleaseResponse() throws IOException, IllegalValueException
	{
		write(new ReleaseResponse());
	}

	public Abort receiveAbort() throws IOException, IllegalValueException
	{
		return (Abort)receive(Abort.class);
	}

	/**
	 * @return the code of the next PDU (PDATA_PDU ... ASSOCIATE_REJECT), which stays to be read;
	 *         a read time-out takes nothing
	 */
	public int peek() throws IOException, IllegalValueException
	{
		int pduType = in.read();
		if (pduType < 0)
		{
			throw new EOFException("association closed by peer");
		}
		in.unread(pduType);
		if (pduType >= peekCodes.length || peekCodes[pduType] < 0)
		{
			throw new IllegalValueException("unknown PDU type " + pduType);
		}
		return peekCodes[pduType];
	}

	/**
	 * Sends a DIMSE message on the accepted presentation context of the abstract syntax; the
	 * Command Data Set Type follows the data set.
	 *
	 * @param command a Command, as DimseUtil makes them
	 * @param data null for none
	 */
	public void send(int abstractSyntax, DicomObject command, DicomObject data) throws IOException, DicomException
	{
		// 8: Command Data Set Type, 0x0101 for none
		command.set(8, new Integer(data == null ? 0x0101 : 0));
		io.write(new Dimse(getPresentationContextId(abstractSyntax), (Command)command, data));
	}

	/** @return the command of the next DIMSE message, null if another message came */
	public DicomObject receiveCommand() throws IOException, DicomException
	{
		ULServiceMessage message = io.read();
		if (!(message instanceof Dimse))
		{
			data = null;
			return null;
		}
		data = ((Dimse)message).getDataSet();
		return ((Dimse)message).getCommand();
	}

	/** @return the data set of the DIMSE message that receiveCommand read, null for none */
	public DicomObject receiveData()
	{
		return data;
	}

	private int getPresentationContextId(int abstractSyntax) throws DicomException
	{
		for (int i = 0; request != null && acknowledge != null && i < request.getPresentationContexts(); i++)
		{
			for (int j = 0; request.getAbstractSyntax(i).getConstant() == abstractSyntax && j < acknowledge.getPresentationContexts(); j++)
			{
				if ((acknowledge.getPresentationContextID(j) & 0xFF) == request.getID(i) && acknowledge.getResult(j) == 0)
				{
					return request.getID(i);
				}
			}
		}
		throw new DicomException("no accepted presentation context for abstract syntax " + abstractSyntax);
	}

	private void write(ULServiceMessage message) throws IOException, IllegalValueException
	{
		try
		{
			io.write(message);
		}
		catch (DicomException e)
		{
			throw illegalValue(e);
		}
	}

	/** @return the next message, which must be of the type */
	private ULServiceMessage receive(Class type) throws IOException, IllegalValueException
	{
		ULServiceMessage message;
		try
		{
			message = io.read();
		}
		catch (DicomException e)
		{
			if (e.getCause() instanceof IOException)
			{
				throw (IOException)e.getCause();
			}
			throw illegalValue(e);
		}
		if (!type.isInstance(message))
		{
			throw new IllegalValueException("unexpected " + message);
		}
		return message;
	}

	private static IllegalValueException illegalValue(DicomException e)
	{
		IllegalValueException exception = new IllegalValueException(e.getMessage());
		exception.initCause(e);
		return exception;
	}
}
