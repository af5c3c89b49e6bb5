package com.garberex.dicom.network;

import com.garberex.dicom.UIDEntry;

import java.util.Vector;

/**
 * A-ASSOCIATE response that accepts the association (PS3.8 7.1.1); its PDU is
 * AssociateAcknowledgePdu. Each answered presentation context has a result (0 acceptance,
 * 1 user rejection, 2 no reason, 3 abstract syntax not supported, 4 transfer syntaxes not
 * supported) and the accepted transfer syntax.
 */
public class Acknowledge extends ULServiceMessage implements Response
{
	private String calledTitle;
	private String callingTitle;
	/** answered PresentationContexts */
	Vector presentationContexts = new Vector();
	private int maxPduSize = 16384;

	public Acknowledge()
	{
		super(2);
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

	/**
	 * @param transferSyntax the accepted one, or null
	 */
	public void addPresentationContext(int pcId, int result, UIDEntry transferSyntax)
	{
		presentationContexts.addElement(new PresentationContext(pcId, result, transferSyntax == null ? null : new TransferSyntaxItem(transferSyntax)));
	}

	/** @return the number of answered presentation contexts */
	public int getPresentationContexts()
	{
		return presentationContexts.size();
	}

	private PresentationContext context(int i)
	{
		return (PresentationContext)presentationContexts.elementAt(i);
	}

	public byte getPresentationContextID(int i)
	{
		return (byte)context(i).getId();
	}

	public int getResult(int i)
	{
		return context(i).getResult();
	}

	/** @return the accepted transfer syntax of context i, or null */
	public UIDEntry getTransferSyntax(int i)
	{
		Vector transferSyntaxes = context(i).getTransferSyntaxes();
		return transferSyntaxes.isEmpty() ? null : ((TransferSyntaxItem)transferSyntaxes.elementAt(0)).getUid();
	}

	public int getMaxPduSize()
	{
		return maxPduSize;
	}

	public void setMaxPduSize(int maxPduSize)
	{
		this.maxPduSize = maxPduSize;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" called ").append(calledTitle).append(", calling ").append(callingTitle).append(", max PDU ").append(maxPduSize);
		for (int i = 0; i < getPresentationContexts(); i++)
		{
			UIDEntry transferSyntax = getTransferSyntax(i);
			sb.append("\n  context ").append(getPresentationContextID(i) & 0xFF).append(": result ").append(getResult(i));
			sb.append(transferSyntax == null ? "" : ", " + transferSyntax.toLongString());
		}
		return sb.toString();
	}
}
