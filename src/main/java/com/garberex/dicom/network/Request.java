package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A-ASSOCIATE request (PS3.8 7.1.1); its PDU is AssociateRequestPdu. Abstract and transfer syntaxes are given as
 * UID constants or UIDEntries; roles are set per SOP class constant.
 */
public class Request extends ULServiceMessage
{
	/** the defaults of this implementation; the class UID is that of the file meta information */
	static final String IMPLEMENTATION_CLASS_UID = "2.25.253479406383946151307497126417463935937";
	static final String IMPLEMENTATION_VERSION_NAME = "JDT_" + Jdt.getVersion();

	private String calledTitle;
	private String callingTitle;
	/** PresentationContexts in the order added */
	private Vector presentationContexts = new Vector();
	/** byte[] by presentation context index */
	private Hashtable extendedNegotiationData = new Hashtable();
	private ExtendedNegotiation[] extendedNegotiations;
	/** RoleSelectionItems */
	private Vector roles = new Vector();
	private int maxPduSize = 16384;
	private String implementationClassUID = IMPLEMENTATION_CLASS_UID;
	private String implementationVersionName = IMPLEMENTATION_VERSION_NAME;
	private int maxOperationsInvoked = 1;
	private int maxOperationsPerformed = 1;

	public Request()
	{
		super(1);
	}

	public String getCalledTitle()
	{
		return calledTitle;
	}

	public void setCalledTitle(String calledTitle)
	{
		this.calledTitle = calledTitle;
	}

	public String getCallingTitle()
	{
		return callingTitle;
	}

	public void setCallingTitle(String callingTitle)
	{
		this.callingTitle = callingTitle;
	}

	public void addPresentationContext(int pcId, UIDEntry abstractSyntax, UIDEntry[] transferSyntaxes)
	{
		Vector items = new Vector();
		for (int i = 0; i < transferSyntaxes.length; i++)
		{
			items.addElement(new TransferSyntaxItem(transferSyntaxes[i]));
		}
		presentationContexts.addElement(new PresentationContext(pcId, new AbstractSyntaxItem(abstractSyntax), items));
	}

	public void addPresentationContext(int pcId, int abstractSyntax, int[] transferSyntaxes) throws IllegalValueException
	{
		UIDEntry[] entries = new UIDEntry[transferSyntaxes.length];
		for (int i = 0; i < entries.length; i++)
		{
			entries[i] = UID.getUIDEntry(transferSyntaxes[i]);
		}
		addPresentationContext(pcId, UID.getUIDEntry(abstractSyntax), entries);
	}

	/** Adds a context with the next odd ID. */
	public void addPresentationContext(int abstractSyntax, int[] transferSyntaxes) throws IllegalValueException
	{
		addPresentationContext(2 * presentationContexts.size() + 1, abstractSyntax, transferSyntaxes);
	}

	/** @return the number of presentation contexts */
	public int getPresentationContexts()
	{
		return presentationContexts.size();
	}

	private PresentationContext context(int i)
	{
		return (PresentationContext)presentationContexts.elementAt(i);
	}

	public int getID(int i)
	{
		return context(i).getId();
	}

	public UIDEntry getAbstractSyntax(int i)
	{
		return context(i).getAbstractSyntaxItem().getAbstractSyntax();
	}

	/** @return the number of transfer syntaxes of context i */
	public int getTransferSyntaxes(int i)
	{
		return context(i).getTransferSyntaxes().size();
	}

	public UIDEntry getTransferSyntax(int i, int j)
	{
		return ((TransferSyntaxItem)context(i).getTransferSyntaxes().elementAt(j)).getUid();
	}

	public int getMaxPduSize()
	{
		return maxPduSize;
	}

	/** @param maxPduSize the largest P-DATA-TF PDU length this side receives, 0 for no limit */
	public void setMaxPduSize(int maxPduSize)
	{
		this.maxPduSize = maxPduSize;
	}

	public String getImplementationClassUID()
	{
		return implementationClassUID;
	}

	public void setImplementationClassUID(String implementationClassUID)
	{
		this.implementationClassUID = implementationClassUID;
	}

	public String getImplementationVersionName()
	{
		return implementationVersionName;
	}

	public void setImplementationVersionName(String implementationVersionName)
	{
		this.implementationVersionName = implementationVersionName;
	}

	/** @return the number of role selections */
	public int getRoles()
	{
		return roles.size();
	}

	public UIDEntry getAbstractSyntaxForRole(int i)
	{
		return ((RoleSelectionItem)roles.elementAt(i)).getAbstractSyntax();
	}

	private RoleSelectionItem role(int sopClass)
	{
		for (int i = 0; i < roles.size(); i++)
		{
			RoleSelectionItem item = (RoleSelectionItem)roles.elementAt(i);
			if (item.getAbstractSyntax().getConstant() == sopClass)
			{
				return item;
			}
		}
		return null;
	}

	/** @return the SCU role of the SOP class, -1 if none is set */
	public int getScuRole(int sopClass)
	{
		RoleSelectionItem item = role(sopClass);
		return item == null ? -1 : item.getScuRole();
	}

	/** @return the SCP role of the SOP class, -1 if none is set */
	public int getScpRole(int sopClass)
	{
		RoleSelectionItem item = role(sopClass);
		return item == null ? -1 : item.getScpRole();
	}

	public void setScuScpRoleSelection(int sopClass, int scuRole, int scpRole) throws IllegalValueException
	{
		RoleSelectionItem item = role(sopClass);
		if (item != null)
		{
			roles.removeElement(item);
		}
		roles.addElement(new RoleSelectionItem(UID.getUIDEntry(sopClass), scuRole, scpRole));
	}

	/** @return the byte[] of extended negotiation of context i, or null */
	public Object getExtendedNegotiationData(int i)
	{
		return extendedNegotiationData.get(new Integer(i));
	}

	public void setExtendedNegotiationData(int i, byte[] data)
	{
		extendedNegotiationData.put(new Integer(i), data);
	}

	public ExtendedNegotiation[] getExtendedNegotiations()
	{
		return extendedNegotiations;
	}

	public void setExtendedNegotiations(ExtendedNegotiation[] extendedNegotiations)
	{
		this.extendedNegotiations = extendedNegotiations;
	}

	public int getMaxOperationsInvoked()
	{
		return maxOperationsInvoked;
	}

	public void setMaxOperationsInvoked(int maxOperationsInvoked)
	{
		this.maxOperationsInvoked = maxOperationsInvoked;
	}

	public int getMaxOperationsPerformed()
	{
		return maxOperationsPerformed;
	}

	public void setMaxOperationsPerformed(int maxOperationsPerformed)
	{
		this.maxOperationsPerformed = maxOperationsPerformed;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" called ").append(calledTitle).append(", calling ").append(callingTitle).append(", max PDU ").append(maxPduSize);
		for (int i = 0; i < getPresentationContexts(); i++)
		{
			sb.append("\n  context ").append(getID(i)).append(": ").append(getAbstractSyntax(i).toLongString());
			for (int j = 0; j < getTransferSyntaxes(i); j++)
			{
				sb.append(j == 0 ? " / " : ", ").append(getTransferSyntax(i, j).toLongString());
			}
		}
		return sb.toString();
	}
}
