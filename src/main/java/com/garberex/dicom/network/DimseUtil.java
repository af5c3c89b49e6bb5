package com.garberex.dicom.network;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;

/**
 * Builds DIMSE requests and responses (PS3.7 9.3, 10.3) and reads their command sets.
 */
public class DimseUtil
{
	private DimseUtil()
	{
	}

	/**
	 * @param sopClassTag 1 for the Affected, 2 for the Requested SOP Class UID
	 * @param instanceTag 13 for the Affected, 14 for the Requested SOP Instance UID
	 */
	private static Command create(int commandField, Integer messageId, int sopClassTag, Integer sopClass, int instanceTag, String sopInstanceUid, boolean withData) throws DicomException
	{
		Command command = Command.create(commandField, messageId.intValue(), sopClassTag, sopClass.intValue(), withData ? 0 : Command.NO_DATA_SET);
		if (sopInstanceUid != null)
		{
			command.set(instanceTag, sopInstanceUid);
		}
		return command;
	}

	public static Command createEchoRequest(Integer messageId, Integer sopClass) throws DicomException
	{
		return Command.createCEchoReq(messageId.intValue(), sopClass.intValue());
	}

	/**
	 * @param moveOriginatorAet null unless the store is a C-MOVE sub-operation
	 */
	public static Command createStoreRequest(Integer messageId, Integer sopClass, Integer priority, String affectedSopInstanceUid, String moveOriginatorAet, String moveOriginatorMessageId) throws DicomException
	{
		Command command = Command.createCStoreReq(messageId.intValue(), sopClass.intValue(), priority.intValue(), affectedSopInstanceUid);
		// 22: Move Originator Application Entity Title, 23: Move Originator Message ID
		if (moveOriginatorAet != null)
		{
			command.set(22, moveOriginatorAet);
			command.set(23, Integer.valueOf(moveOriginatorMessageId.trim()));
		}
		return command;
	}

	/** a C-MOVE-RQ; the identifier follows as data set */
	public static Command createMoveRequest(Integer messageId, Integer sopClass, Integer priority, String moveDestination) throws DicomException
	{
		Command command = create(0x0021, messageId, 1, sopClass, 13, null, true);
		// 6: Move Destination, 7: Priority
		command.set(6, moveDestination);
		command.set(7, priority);
		return command;
	}

	/**
	 * @param attributes the tags to get, null for all
	 */
	public static Command createNGetRequest(Integer messageId, Integer sopClass, String sopInstanceUid, int[] attributes) throws DicomException
	{
		Command command = create(0x0110, messageId, 2, sopClass, 14, sopInstanceUid, false);
		for (int i = 0; attributes != null && i < attributes.length; i++)
		{
			// 16: Attribute Identifier List
			command.set(16, new int[] { DDictBase.getGroup(attributes[i]), DDictBase.getElement(attributes[i]) }, i);
		}
		return command;
	}

	/**
	 * @param sopInstanceUid null to let the peer choose it
	 */
	public static Command createCreateRequest(Integer messageId, Integer sopClass, String sopInstanceUid, boolean withData) throws DicomException
	{
		return create(0x0140, messageId, 1, sopClass, 13, sopInstanceUid, withData);
	}

	/** an N-SET-RQ; the modification list follows as data set */
	public static Command createSetRequest(Integer messageId, Integer sopClass, String sopInstanceUid) throws DicomException
	{
		return create(0x0120, messageId, 2, sopClass, 14, sopInstanceUid, true);
	}

	public static Command createDeleteRequest(Integer messageId, Integer sopClass, String sopInstanceUid) throws DicomException
	{
		return create(0x0150, messageId, 2, sopClass, 14, sopInstanceUid, false);
	}

	public static Command createActionRequest(Integer messageId, Integer sopClass, String sopInstanceUid, boolean withData, int actionTypeId) throws DicomException
	{
		Command command = create(0x0130, messageId, 2, sopClass, 14, sopInstanceUid, withData);
		// 17: Action Type ID
		command.set(17, new Integer(actionTypeId));
		return command;
	}

	/**
	 * @return the response to the request, without data set: its SOP class and instance as
	 *         Affected ones, and the status
	 */
	public static Command createResponse(DicomObject request, int status) throws DicomException
	{
		Command command = new Command();
		command.set(1, request.get(1) != null ? request.get(1) : request.get(2));
		command.set(3, new Integer(getCommandType(request) | 0x8000));
		// 5: Message ID Being Responded To, 9: Status
		command.set(5, request.get(4));
		command.set(8, new Integer(Command.NO_DATA_SET));
		command.set(9, new Integer(status));
		if (request.get(13) != null || request.get(14) != null)
		{
			command.set(13, request.get(13) != null ? request.get(13) : request.get(14));
		}
		return command;
	}

	/** @return the Command Field */
	public static int getCommandType(DicomObject command) throws DicomException
	{
		return command.getI(3);
	}

	/** @return the constant of the Affected SOP Class UID */
	public static int getAffectedSOPClass(DicomObject command) throws DicomException, UnknownUIDException
	{
		return getSOPClass(command, 1);
	}

	/** @return the constant of the Requested SOP Class UID */
	public static int getRequestedSOPClass(DicomObject command) throws DicomException, UnknownUIDException
	{
		return getSOPClass(command, 2);
	}

	private static int getSOPClass(DicomObject command, int tag) throws DicomException, UnknownUIDException
	{
		String uid = command.getS(tag);
		if (uid == null)
		{
			throw new UnknownUIDException("no " + DDictBase.getDescription(tag));
		}
		return UID.getUIDEntry(uid).getConstant();
	}

	/** @return whether a data set follows the command */
	public static boolean dataPresent(DicomObject command) throws DicomException
	{
		return command.getI(8) != Command.NO_DATA_SET;
	}
}
