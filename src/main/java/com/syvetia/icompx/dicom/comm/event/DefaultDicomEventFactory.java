package com.syvetia.icompx.dicom.comm.event;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.network.DimseUtil;
import com.syvetia.icomp.core.event.SequenceNumberGenerator;
import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;
import com.syvetia.icompx.dicom.utilities.jdt.DicomUtilities;

/**
 * @see DicomEventFactory
 * 
 */
public class DefaultDicomEventFactory implements DicomEventFactory {
	/**
	 * Shared by all factory instances.
	 */
	protected static final Logger LOGGER = Logger.getLogger();
	private static final int MAX_ID = 0xFFFF;
	
	/**
	 * Must be set through setEventIdGenerator before any create method runs, or the calls below
	 * throw NullPointerException.
	 */
	private SequenceNumberGenerator mEventIdGenerator;
	
	/**
	 * @see DicomEventFactory#createDicomMsgEvent(String, String, Integer, DicomObject, DicomObject)
	 */
	public DimseEvent createDicomMsgEvent(
			String pOrigin, 
			String pTarget, 
			Integer pAbstractSyntaxUid,
			DicomObject pCommand, 
			DicomObject pData) {
		// Each call draws a new event id and stamps the event with the current wall-clock time in
		// milliseconds.
		return new DefaultDimseEvent(
				mEventIdGenerator.getContainer(),
				mEventIdGenerator.nextSequenceNumber(),
				System.currentTimeMillis(),
				pOrigin, 
				pTarget, 
				pAbstractSyntaxUid, 
				pCommand, 
				pData);
	} //End of createDicomMsgEvent()
	
	/**
	 * Sets the id provider.
	 * Associates an id-provider.
	 * 
	 * @param pEventIdGenerator
	 *            The id-provider.
	 */
	public void setEventIdGenerator(final SequenceNumberGenerator pEventIdGenerator) {
		// A null generator is refused here, so once set the field stays non-null.
		Assert.notNull(pEventIdGenerator, "the id-provider is not given");
		mEventIdGenerator = pEventIdGenerator;
	} //end of setEventIdGenerator()
	
	/**
	 * Returns the id generator.
	 * 
	 * @return The id generator.
	 */
	public SequenceNumberGenerator getEventIdGenerator() {
		return mEventIdGenerator;
	} //end of getEventIdGenerator()
	
	/**
	 * Returns the next Message ID, simply by recycling the Event Id.
	 * 
	 * @return The next message ID, limited to 16 bits.
	 */
	private Integer nextMsgId() {
		// The mask keeps only the low 16 bits, so the result is always 0..65535 and wraps. For
		// example, 65536 gives 0 and 70000 gives 4464. This draws from the same generator as the
		// event id, so a request consumes two sequence numbers and its message id differs from its
		// event id.
		return new Integer((int)mEventIdGenerator.nextSequenceNumber() & MAX_ID);
	} //end of nextMsgId()
	
	/**
	 * @see DicomEventFactory#createStorePlanRequestEvent(String, String, DicomObject, String)
	 */
	public DimseEvent createStorePlanRequestEvent(
			String pOrigin, 
			String pTarget, 
			DicomObject pPlanObject,
			String pCalledTitle) {
		String moveId = "1";
		int priority = 0;
		
		try {
			// Any failure, such as an unresolvable UID string or a null plan, reaches the catch
			// below and becomes an IllegalArgumentException.
			int sopClassUID = UID.getUIDEntry(pPlanObject.getS(62)).getConstant();
			DicomObject command = DimseUtil.createStoreRequest(
					nextMsgId(),
					sopClassUID,
					priority,
					pPlanObject.getS(63),
					pCalledTitle,
					moveId);
			// The event's abstract syntax is the fixed constant 4224, not the sopClassUID taken
			// from the plan.
			return createDicomMsgEvent(pOrigin, pTarget, 4224, command, pPlanObject);
		}
		catch(Exception e) {
			throw new IllegalArgumentException("Failed to create DICOM request event.", e);
		}
	} //End of createStorePlanRequestEvent()
	
	/**
	 * @see DicomEventFactory#createNCreateEvent(String, String, DicomObject, DicomObject, int, String)
	 */
	public DimseEvent createNCreateEvent(
			String pOrigin,
			String pTarget,
			DicomObject pPlanObject,
			DicomObject pBeamObject,
			int pSopClassUID,
			String pSopInstanceUID) {
		try {
			DicomObject command = DimseUtil.createCreateRequest(
					nextMsgId(),					// Message Id
					pSopClassUID,					// SOP Class UID
					pSopInstanceUID,				// SOP Instance UID
					true);							// With data?
			
			LOGGER.debug("N-CREATE command dump: %s.", DicomUtilities.dump(command));
			
			// This returns null instead of throwing on DICOM errors; the command declares that data
			// follows, so no event is made without it.
			DicomObject data = createProtonStatusDataSet(pPlanObject, pBeamObject, pSopClassUID, pSopInstanceUID);
			Assert.notNull(data, "the N-CREATE data set cannot be built");
			LOGGER.debug("Dump data object of createNCreateEvent(): %s.", DicomUtilities.dump(data));
			return createDicomMsgEvent(
					pOrigin,
					pTarget,
					pSopClassUID,
					command,
					data);
		}
		catch(Exception e) {
			throw new IllegalArgumentException("Failed to create DICOM request event.", e);
		}
	} //End of createNCreateEvent()

	/**
	 * @see DicomEventFactory#createNDeleteRequestEvent(String, String, int, int, String)
	 */
	public DimseEvent createNDeleteRequestEvent(
			String pOrigin, 
			String pTarget, 
			int pSyntaxSopClassUid,
			int pCommandSopClassUid,
			String pSopInstanceUID) 
	{
		try {
			// The command SOP class and the negotiation syntax are separate arguments, so they may
			// differ.
			DicomObject command = DimseUtil.createDeleteRequest(
					nextMsgId(),				// Message Id
					pCommandSopClassUid,		// Command SOP Class UID
					pSopInstanceUID				// SOP Instance UID
					);
			// N-DELETE carries no data set.
			return createDicomMsgEvent(
					pOrigin, 
					pTarget,
					pSyntaxSopClassUid, 
					command, 
					null);
		}
		catch(Exception e) {
			throw new IllegalArgumentException("Failed to create DICOM request event.", e);
		}
	} //End of createNDeleteRequestEvent()
	
	/**
	 * @see DicomEventFactory#createNActionRequestEvent(String, String, int, String, int, DicomObject)
	 */
	public DimseEvent createNActionRequestEvent(
			String pOrigin,
			String pTarget,
			int pSopClassUID,
			String pSopInstanceUID,
			int pActionCode,
			DicomObject pDataSet) 
	{
		try {
			// The with-data flag follows pDataSet, so a null data set yields a command without
			// data.
			DicomObject command = DimseUtil.createActionRequest(
					nextMsgId(),				// Message Id
					pSopClassUID,				// SOP Class UID
					pSopInstanceUID,			// SOP Instance UID
					pDataSet != null,			// With data?
					pActionCode);				// Action type
			
			return createDicomMsgEvent(pOrigin, pTarget, pSopClassUID, command, pDataSet);
		}
		catch(Exception e) {
			throw new IllegalArgumentException("Failed to create DICOM request event.", e);
		}
	} //End of createNActionRequestEvent()
	
	/**
	 * @see DicomEventFactory#createEchoRequestEvent(String, String, int)
	 */
	public DimseEvent createEchoRequestEvent(
			String pOrigin, 
			String pTarget, 
			int pSopClassUID) 
	{
		try {
			DicomObject command = DimseUtil.createEchoRequest(nextMsgId(), pSopClassUID);
			
			return createDicomMsgEvent(pOrigin, pTarget, pSopClassUID, command, null);
		}
		catch(Exception e) {
			throw new IllegalArgumentException("Failed to create DICOM request event.", e);
		}
	} //End of createEchoRequestEvent()
	
	/**
	 * Creating Dicom ProtonBeamDeliveryStatusDataSet 
	 * 
	 * @return null if the data set cannot be built.
	 */
	public static DicomObject createProtonStatusDataSet(DicomObject pPlanObject, DicomObject pBeamObject, int pSopClassUID, String pSopInstanceUID) {
		// Only DicomException and IllegalValueException are turned into a null return; other
		// exceptions propagate to the caller.
		DicomObject reportData = new DicomObject();
		try {
			// Put SOPClassUID and SOPinstanceUID (required).
			reportData.append(62, UID.getUIDEntry(pSopClassUID).getValue());
			reportData.append(63, pSopInstanceUID);
			// Attributes copied from the plan
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 147);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 148);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 149);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 2439);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 2440);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 150);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 151);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 152);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 425);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 64);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 70);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 427);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 77);
			// Tag 81 is always set to the fixed value "OT" and is never taken from the plan.
			reportData.append(81, "OT");
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 426);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 428);
			DicomUtilities.copyTagOrEmpty(pPlanObject, reportData, 1074);
			// Reference to the plan (SOP Class / Instance UID)
			String strRefSOPInstanceUID = DicomUtilities.asString(pPlanObject, 63);
			String strRefSOPClassUID = DicomUtilities.asString(pPlanObject, 62);
			DicomObject refrenceRtPlanItem = new DicomObject();
			refrenceRtPlanItem.set(115, strRefSOPClassUID);
			refrenceRtPlanItem.set(116, strRefSOPInstanceUID);
			// This replaces item 0 of tag 1074, copied just above, with a new item that refers
			// back to the plan through its tags 62 and 63.
			reportData.set(1074, refrenceRtPlanItem, 0);
			// This value comes from the beam object, not the plan.
			reportData.append(1076, DicomUtilities.asInteger(pBeamObject, 913));
			return reportData;
		} catch (DicomException de) {
				LOGGER.error("Get UID entry failed for " + pSopClassUID, de);
		} catch (IllegalValueException ie) {
			LOGGER.error("Create dicom data failed", ie);
		}
		return null;
	} //End of createProtonStatusDataSet()
	
} //End of class DefaultDicomEventFactory
