package com.syvetia.icompx.dicom.comm.event;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.network.DimseUtil;
import com.syvetia.icomp.core.event.AbstractPointToPointEvent;
import com.syvetia.icompx.dicom.comm.ProtocolTools;

/**
 * @see DimseEvent
 * 
 */
public class DefaultDimseEvent extends AbstractPointToPointEvent implements DimseEvent {
	
	private final Integer mAbstractSyntaxUid;
	private final DicomObject mCommand;
	private final DicomObject mData;
	
	/**
	 * Creates a new <code>DefaultDimseEvent</code> instance.
	 * 
	 * @param pContainer The container of the event.
	 * @param pSequenceNumber The sequence number of the event.
	 * @param pTimeStamp The time stamp of the event.
	 * @param pOrigin The origin of the event.
	 * @param pTarget The target of the event.
	 * @param pAbstractSyntaxUid The UID constant of the abstract syntax.
	 * @param pCommand The DICOM command.
	 * @param pData The DICOM data set, null for none.
	 */
	public DefaultDimseEvent(String pContainer, long pSequenceNumber, long pTimeStamp, String pOrigin, String pTarget, 
			Integer pAbstractSyntaxUid, DicomObject pCommand, DicomObject pData) {
		super(pContainer, pSequenceNumber, pTimeStamp, pOrigin, pTarget);
		mAbstractSyntaxUid = pAbstractSyntaxUid;
		mCommand = pCommand;
		mData = pData;
	} //end of DefaultDimseEvent()
	
	public String getType() {
		return "DICOM_MSG_EVENT";
	}
	
	public Integer getAbstractSyntaxUid() {
		return mAbstractSyntaxUid;
	}
	
	public DicomObject getCommand() {
		return mCommand;
	}
	
	public DicomObject getData() {
		return mData;
	}
	
	@Override
	protected void toString(StringBuilder pString) {
		super.toString(pString);
		pString.append(",abstractSyntax=").append(mAbstractSyntaxUid);
		try {
			pString.append(",command=").append(ProtocolTools.getCommandTypeDescription(DimseUtil.getCommandType(mCommand)));
		} catch(Exception e) {
			pString.append(",command=?");
		}
		pString.append(",data=").append(mData != null);
	}
	
} //end of class DefaultDimseEvent
