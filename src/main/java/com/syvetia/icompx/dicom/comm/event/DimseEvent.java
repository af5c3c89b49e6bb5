package com.syvetia.icompx.dicom.comm.event;

import com.garberex.dicom.DicomObject;
import com.syvetia.icomp.core.event.PointToPointEvent;

/**
 * An event of type "DICOM_MSG_EVENT" carrying a DIMSE message: its abstract syntax, command and
 * optional data set.
 * 
 * @see DicomEventFactory
 */
public interface DimseEvent extends PointToPointEvent {
	
	/**
	 * @return The UID constant of the abstract syntax, null if none is given.
	 */
	Integer getAbstractSyntaxUid();
	
	/**
	 * @return The DICOM command.
	 */
	DicomObject getCommand();
	
	/**
	 * @return The DICOM data set, null for none.
	 */
	DicomObject getData();
	
} //end of interface DimseEvent
