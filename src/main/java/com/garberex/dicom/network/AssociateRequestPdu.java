/*
 * Converts between a Request message and the bytes of the A-ASSOCIATE-RQ PDU, in two separate
 * uses. The Request constructor turns the request's titles, presentation contexts and negotiation
 * values into PduItem objects, and getLength and write then produce the bytes. The no-argument
 * constructor is followed by read, which parses the items from a stream. read then calls
 * buildRequest to make the Request that getRequest returns.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.log.JdtLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Vector;

class AssociateRequestPdu
{
	private int pduType = 0x01;

	/**
	 * Set by read but not used by write, which always sends 1.
	 */
	private char protocolVersion = 1;

	String calledTitle;
	
	String callingTitle;

	/**
	 * Given to the sending constructor or made by buildRequest; it is null for a new instance that
	 * has not read yet.
	 */
	Request request;
	
	ApplicationContext applicationContext;
	Vector presentationContexts;

	UserInformation userInfo;

	protected JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(AssociateRequestPdu.class);

	public AssociateRequestPdu()
	{
		// Only the presentation context list is made here; read creates userInfo when it meets a
		// 0x50 item.
		presentationContexts = new Vector();
	}

	public AssociateRequestPdu(Request request) throws IllegalValueException
	{
		this.request = request;

		calledTitle = request.getCalledTitle();
		callingTitle = request.getCallingTitle();

		presentationContexts = new Vector();

		applicationContext = new ApplicationContext();		

		for (int i = 0; i < request.getPresentationContexts(); i++)
		{
			UIDEntry abstractSyntaxEntry = request.getAbstractSyntax(i);
			AbstractSyntaxItem abstractSyntaxItem = new AbstractSyntaxItem(abstractSyntaxEntry);
			Vector transferSyntaxItems = new Vector();
			for (int j = 0; j < request.getTransferSyntaxes(i); j++)
			{
				TransferSyntaxItem transferSyntaxItem = new TransferSyntaxItem(request.getTransferSyntax(i, j));
				transferSyntaxItems.addElement(transferSyntaxItem);
			}
			// Makes one context per request context, in the same order and with the request's own
			// ID.
			PresentationContext presentationContext = new PresentationContext(request.getID(i), abstractSyntaxItem, transferSyntaxItems);
			presentationContexts.addElement(presentationContext);
		}

		userInfo = new UserInformation();

		MaxLengthItem maxLengthItem = new MaxLengthItem(request.getMaxPduSize());
		ImplementationClassUidItem implementationClassUidItem = new ImplementationClassUidItem(request.getImplementationClassUID());
		ImplementationVersionNameItem implementationVersionNameItem = new ImplementationVersionNameItem(request.getImplementationVersionName());

		// These three always come first in the user information, in this order.
		userInfo.addItem(maxLengthItem);
		userInfo.addItem(implementationClassUidItem);
		userInfo.addItem(implementationVersionNameItem);

		for (int i = 0; i < request.getRoles(); i++)
		{
			UIDEntry abstractSyntax = request.getAbstractSyntaxForRole(i);
			int scuRole = request.getScuRole(abstractSyntax.getConstant());
			int scpRole = request.getScpRole(abstractSyntax.getConstant());
			// A role pair with -1 in either place produces no role selection item.
			if ((scuRole != -1) && (scpRole != -1))
			{
				RoleSelectionItem roleSelectionItem = new RoleSelectionItem(abstractSyntax, scuRole, scpRole);
				userInfo.addItem(roleSelectionItem);
			}
		}
		
		for (int i = 0; i < request.getPresentationContexts(); i++)
		{
			// Per-context data and the request's separate list below both become extended
			// negotiation items, in that order.
			byte[] extendedNegotiationData = (byte[])request.getExtendedNegotiationData(i);		
			if (extendedNegotiationData != null)
			{
				UIDEntry abstractSyntax = request.getAbstractSyntax(i);
				ExtendedNegotiationItem extendedNegotiationItem = new ExtendedNegotiationItem(abstractSyntax, extendedNegotiationData);
				userInfo.addItem(extendedNegotiationItem);
			}
		}
		
		ExtendedNegotiation[] extendedNegotiations = request.getExtendedNegotiations();
		if (extendedNegotiations != null)
		{
			for (int i = 0; i < extendedNegotiations.length; i++)
			{
				ExtendedNegotiationItem extendedNegotiationItem = new ExtendedNegotiationItem(extendedNegotiations[i].getAbstractSyntax(), extendedNegotiations[i].getData());
				userInfo.addItem(extendedNegotiationItem);
			}
		}

		// The asynchronous operations item is written only when either count differs from 1; when
		// both are 1 it is left out.
		if ((request.getMaxOperationsInvoked() != 1) || (request.getMaxOperationsPerformed() != 1))
		{
			AsyncOperationsItem asyncOperationsItem = new AsyncOperationsItem();
			asyncOperationsItem.setMaxOperationsInvoked(request.getMaxOperationsInvoked());
			asyncOperationsItem.setMaxOperationsPerformed(request.getMaxOperationsPerformed());
			userInfo.addItem(asyncOperationsItem);
		}

	}

	/**
	 * After read, this is the Request from buildRequest; it is not rebuilt if the fields change
	 * later.
	 */
	public Request getRequest() throws IllegalValueException
	{
		return request;
	}

	private void buildRequest()
	{
		request = new Request();
		request.setCalledTitle(this.calledTitle);
		request.setCallingTitle(this.callingTitle);

		Vector pduItems = userInfo.getItems();

		for (int idx = 0; idx < presentationContexts.size(); idx++)
		{
			PresentationContext presentationContext = (PresentationContext)presentationContexts.elementAt(idx);
			Vector transferSyntaxes = presentationContext.getTransferSyntaxes();
			UIDEntry abstractSyntax = presentationContext.getAbstractSyntaxItem().getAbstractSyntax();
			// The transfer syntax items are copied into an array in the order they were received.
			UIDEntry[] supportedSyntaxes = new UIDEntry[transferSyntaxes.size()];

			for (int tsIdx = 0; tsIdx < transferSyntaxes.size(); tsIdx++)
			{
				supportedSyntaxes[tsIdx] = ((TransferSyntaxItem)transferSyntaxes.elementAt(tsIdx)).getUid();
			}

			request.addPresentationContext(presentationContext.getId(), abstractSyntax, supportedSyntaxes);
		}

		Vector extendedNegotiations = new Vector();
		for (int i = 0; i < pduItems.size(); i++)
		{
			PduItem currentItem = (PduItem)pduItems.elementAt(i);
			if (currentItem instanceof ImplementationClassUidItem)
			{
				request.setImplementationClassUID(((ImplementationClassUidItem)currentItem).getImplementationClassUid());
			}
			else if (currentItem instanceof ImplementationVersionNameItem)
			{
				request.setImplementationVersionName(((ImplementationVersionNameItem)currentItem).getImplementationVersionName());
			}
			else if (currentItem instanceof MaxLengthItem)
			{
				request.setMaxPduSize(((MaxLengthItem)currentItem).getMaxPduSize());
			}
			else if (currentItem instanceof RoleSelectionItem)
			{
				RoleSelectionItem roleItem = (RoleSelectionItem)currentItem;

				// A role item that the Request rejects is logged and skipped, so the rest of the
				// PDU still yields a Request.
				try
				{
					request.setScuScpRoleSelection(roleItem.getAbstractSyntax().getConstant(), roleItem.getScuRole(), roleItem.getScpRole());					
				}
				catch (IllegalValueException e)
				{
          logger.error("", e);
				}
			}
			else if (currentItem instanceof AsyncOperationsItem)
			{
				AsyncOperationsItem asyncOperationsItem = (AsyncOperationsItem)currentItem;
				request.setMaxOperationsInvoked(asyncOperationsItem.getMaxOperationsInvoked());
				request.setMaxOperationsPerformed(asyncOperationsItem.getMaxOperationsPerformed());
				
			}
			else if (currentItem instanceof ExtendedNegotiationItem)
			{
				ExtendedNegotiationItem extendedNegotiationItem = (ExtendedNegotiationItem)currentItem;	
				UIDEntry abstractSyntaxToWhichItAppliesUid = extendedNegotiationItem.getAbstractSyntax();

				// Pass on to relevant Presentation-Context object
				for (int j = 0; j < request.getPresentationContexts(); j++)
				{
					// Matched by UID text, so the data is set on every context that proposes that
					// abstract syntax; if none matches, the data lives only in the list below.
					if (request.getAbstractSyntax(j).getValue().equals(abstractSyntaxToWhichItAppliesUid.getValue()))
					{
						request.setExtendedNegotiationData(j, extendedNegotiationItem.getData()); 
					}
				}

				// Also add to non-presentation-context-related extended negotiations list
				ExtendedNegotiation extendedNegotiation = new ExtendedNegotiation();
				extendedNegotiation.setAbstractSyntax(extendedNegotiationItem.getAbstractSyntax());
				extendedNegotiation.setData(extendedNegotiationItem.getData());
				extendedNegotiations.add(extendedNegotiation);
			}
		}

		// Copied into an array for setExtendedNegotiations; the array is empty when no such items
		// came.
		ExtendedNegotiation[] array = new ExtendedNegotiation[extendedNegotiations.size()];
		for (int i = 0; i < extendedNegotiations.size(); i++)
			array[i] = (ExtendedNegotiation)extendedNegotiations.elementAt(i);
		request.setExtendedNegotiations( array );
	}

	public String getCalledTitle()
	{
		return calledTitle;
	}

	public String getCallingTitle()
	{
		return callingTitle;
	}

	public ApplicationContext getApplicationContext()
	{
		return applicationContext;
	}

	public Vector getPresentationContexts()
	{
		return presentationContexts;
	}

	public UserInformation getUserInfo()
	{
		return userInfo;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
	{
		this.applicationContext = applicationContext;
	}

	public void setUserInfo(UserInformation userInfo)
	{
		this.userInfo = userInfo;
	}

	public void addPresentationContext(PresentationContext presentationContext)
	{
		presentationContexts.addElement(presentationContext);
	}

	public int getLength()
	{
		int length = 0;
		// The 74 fixed bytes are 6 of PDU header, 2 of version, 2 reserved, two 16-byte titles and
		// 32 reserved.
		length = length + 74;

		length = length + applicationContext.getLength();


		for (int i = 0; i < presentationContexts.size(); i++)
			length = length + ((PresentationContext)presentationContexts.elementAt(i)).getLength();

		length = length + userInfo.getLength();

		return length;
	}

	public void write(OutputStream out) throws IOException
	{

		// out and dout write to the same stream, and dout has no buffer of its own, so mixing them
		// keeps the byte order.
		DataOutputStream dout = new DataOutputStream(out);
		out.write(pduType);
		out.write(0); //reserved
		// The length field leaves out the 6 bytes of type, reserved and length.
		dout.writeInt((getLength() - 6));
		// writeChar sends two big-endian bytes, which fill the 2-byte version field.
		dout.writeChar(1); //protocol version
		dout.writeChar(0);
		// Titles are padded with spaces to 16 bytes; getBytes uses the platform default charset.
		out.write(calledTitle.getBytes());
		for (int i = 0; i < 16 - calledTitle.length(); i++) out.write(' ');
		out.write(callingTitle.getBytes());
		for (int i = 0; i < 16 - callingTitle.length(); i++) out.write(' ');
		byte[] reserved =
		{
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0
		};
		out.write(reserved);
		applicationContext.write(dout);

		for (int i = 0; i < presentationContexts.size(); i++)
		{
			((PresentationContext)presentationContexts.elementAt(i)).write(dout);
		}

		userInfo.write(dout);
	}

	public void read(InputStream inputStream) throws IOException, IllegalValueException, UnknownUIDException
	{
		// The pushback buffer holds one byte, which is enough for the single type byte unread
		// before each item is parsed.
		PushbackInputStream pb = new PushbackInputStream(inputStream);
		DataInputStream in = new DataInputStream(pb);

		if (in.read() != pduType)
		{
			throw (new IllegalValueException("PDU-type field of Associate Request PDU not " + pduType));

		}
		in.read(); //reserved
		// Counts the bytes after this field.
		int length = in.readInt();
		protocolVersion = in.readChar();
		// The version takes 2 of those bytes; 66 more are taken below for the reserved bytes, the
		// titles and the reserved block.
		length -= 2;
		in.readChar(); //reserved

		byte[] calledAetitle = new byte[16];
		in.readFully(calledAetitle);

		calledTitle = new String(calledAetitle);
		// trim drops the space padding, and any leading spaces too.
		calledTitle = calledTitle.trim();
		
		byte[] callingAetitle = new byte[16];
		in.readFully(callingAetitle);
		
		callingTitle = new String(callingAetitle);
		callingTitle = callingTitle.trim();
		
		byte[] reserved =	new byte[32];
		in.readFully(reserved);

		length -= 66;
		ApplicationContext applicationContextRead = new ApplicationContext();
		// The first item is read as the application context item; its returned size includes the
		// header.
		int readLength = applicationContextRead.read(in);

		length -= readLength;

		while (length > 0)
		{
			int itemType = in.read();
			if (itemType == 0x20)
			{
				// Pushed back so that PresentationContext.read sees its own type byte.
				pb.unread(itemType);
				PresentationContext presentationContext = new PresentationContext();
				int presentationLength = presentationContext.read(in);

				presentationContexts.addElement(presentationContext);

				length = length - presentationLength;
			}
			else if (itemType == 0x50)
			{
				pb.unread(itemType);
				userInfo = new UserInformation();
				// UserInformation reads from pb directly; the DataInputStream has no buffer, so
				// both are at the same position.
				int userInfoLength = userInfo.read(pb);
				length = length - userInfoLength;
			}
			else
			{
				// an item of another type is skipped
				in.read();
				// The type byte is already consumed, so only the reserved byte was read before
				// this 2-byte length; an item with 8 data bytes takes 12 off the remaining length.
				int itemLength = in.readUnsignedShort();
				in.readFully(new byte[itemLength]);
				length = length - itemLength - 4;
			}
		}
		
		// Runs only after the whole variable part is read, since the Request needs both the
		// contexts and the user items.
		buildRequest();
	}
}
