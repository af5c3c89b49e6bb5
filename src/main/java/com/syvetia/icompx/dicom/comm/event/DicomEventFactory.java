package com.syvetia.icompx.dicom.comm.event;

import com.garberex.dicom.DicomObject;

/**
 * Factory of protocol specific DimseEvent.
 * 
 * @see DimseEvent
 * 
 */
public interface DicomEventFactory {
	
	/**
	 * Creates a Dicom message event used to transfer Dicom messages within the system.
	 * 
	 * @param pOrigin The source component identification.
	 * @param pTarget The destination component identification.
	 * @param pAbstractSyntaxUid The DICOM identification of the abstract syntax.
	 * @param pCommand The DICOM command object.
	 * @param pData The DICOM data optional object.
	 * @return The requested dicom message event.
	 */
	DimseEvent createDicomMsgEvent(
			String pOrigin,
			String pTarget,
			Integer pAbstractSyntaxUid,
			DicomObject pCommand,
			DicomObject pData);
	
	/**
	 * Creates a Dicom message used to store a Dicom plan on a distant Dicom node (AE).
	 * 
	 * @param pOrigin The source component identification.
	 * @param pTarget The destination component identification.
	 * @param pPlanObject The DICOM plan object.
	 * @param pCalledTitle The destination (Called) AE title.
	 * @return The requested dicom message event.
	 */
	DimseEvent createStorePlanRequestEvent(
			String pOrigin, 
			String pTarget,
			DicomObject pPlanObject,
			String pCalledTitle);
	
	/**
	 * Creates a Dicom message used to create a raw Dicom object on a Dicom node (AE).
	 * 
	 * @param pOrigin The source component identification.
	 * @param pTarget The destination component identification.
	 * @param pPlanObject The Proton plan (input information for raw beam status which is created).
	 * @param pBeamObject The initial raw beam (input information for raw beam status which is created).
	 * @param pSopClassUID (In) SOP Class UID of the created object
	 * @param pSopInstanceUID SOP Instance UID of the created object.
	 * @return The requested dicom message event.
	 */
	DimseEvent createNCreateEvent(
			String pOrigin, 
			String pTarget, 
			DicomObject pPlanObject, 
			DicomObject pBeamObject,
			int pSopClassUID,
			String pSopInstanceUID);
	
	/**
	 * Creates an N-DELETE message used to remove a raw Dicom object on a Dicom node (AE).
	 * 
	 * @param pOrigin The source component identification.
	 * @param pTarget The destination component identification.
	 * @param pSyntaxSopClassUid the SOP Class UID for syntax negotiation
	 * @param pCommandSopClassUid the SOP Class UID for the N-DELETE request command field
	 * @param pSopInstanceUID SOP Instance UID of the object to remove.
	 * 
	 * @return The requested dicom message event.
	 */
	DimseEvent createNDeleteRequestEvent(
			String pOrigin, 
			String pTarget,
			int pSyntaxSopClassUid,
			int pCommandSopClassUid,
			String pSopInstanceUID);
	
	/**
	 * Creates a Dicom N-ACTION message used to request an action on an existing Dicom object.
	 * 
	 * @param pOrigin The source component identification.
	 * @param pTarget The destination component identification.
	 * @param pSopClassUID SOP Class UID of the object.
	 * @param pSopInstanceUID SOP Instance UID of the object.
	 * @param pActionCode The action type.
	 * @param pDataSet The optional data set sent with the action.
	 * @return The requested dicom message event.
	 */
	DimseEvent createNActionRequestEvent(
			String pOrigin, 
			String pTarget, 
			int pSopClassUID, 
			String pSopInstanceUID,
			int pActionCode,
			DicomObject pDataSet);

	/**
	 * Creates a Dicom message used to discover the status of a Dicom node (AE).
	 * 
	 * @param pOrigin The source component identification.
	 * @param pTarget The destination component identification.
	 * @param pSopClassUID SOP Class UID of Dicom node to ping.
	 * @return The requested dicom message event.
	 */
	DimseEvent createEchoRequestEvent(String pOrigin, String pTarget, int pSopClassUID);
	
} //end of interface DicomEventFactory
