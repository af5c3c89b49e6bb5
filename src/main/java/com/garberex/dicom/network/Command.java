package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;

/**
 * A DIMSE command set (PS3.7 9.3, 10.3): the elements of group 0000.
 */
public class Command extends DicomObject
{
	/** Command Data Set Type of a command without data set */
	static final int NO_DATA_SET = 0x0101;

	/** by command field without the response bit */
	private static final int[] fields = { 0x0001, 0x0010, 0x0020, 0x0021, 0x0030, 0x0100, 0x0110, 0x0120, 0x0130, 0x0140, 0x0150, 0x0FFF };
	private static final String[] names = { "C-STORE", "C-GET", "C-FIND", "C-MOVE", "C-ECHO", "N-EVENT-REPORT", "N-GET", "N-SET", "N-ACTION", "N-CREATE", "N-DELETE", "C-CANCEL" };

	/**
	 * @param sopClassTag 1 for the Affected, 2 for the Requested SOP Class UID
	 */
	static Command create(int commandField, int messageId, int sopClassTag, int sopClass, int dataSetType) throws DicomException
	{
		Command command = new Command();
		try
		{
			command.set(sopClassTag, UID.getUIDEntry(sopClass).getValue());
		}
		catch (IllegalValueException e)
		{
			throw new DicomException(e.getMessage());
		}
		// 3: Command Field, 4: Message ID, 8: Command Data Set Type
		command.set(3, new Integer(commandField));
		command.set(4, new Integer(messageId));
		command.set(8, new Integer(dataSetType));
		return command;
	}

	public static Command createCEchoReq(int messageId, int sopClass) throws DicomException
	{
		return create(0x0030, messageId, 1, sopClass, NO_DATA_SET);
	}

	public static Command createCFindReq(int messageId, int sopClass, int priority) throws DicomException
	{
		Command command = create(0x0020, messageId, 1, sopClass, 0);
		// 7: Priority
		command.set(7, new Integer(priority));
		return command;
	}

	public static Command createCStoreReq(int messageId, int sopClass, int priority, String affectedSopInstanceUid) throws DicomException
	{
		Command command = create(0x0001, messageId, 1, sopClass, 0);
		command.set(7, new Integer(priority));
		// 13: Affected SOP Instance UID
		command.set(13, affectedSopInstanceUid);
		return command;
	}

	/** @return the C-CANCEL-RQ of the request */
	public static Command createCCancel(Command request) throws DicomException
	{
		Command command = new Command();
		command.set(3, new Integer(0x0FFF));
		// 5: Message ID Being Responded To
		command.set(5, request.get(4));
		command.set(8, new Integer(NO_DATA_SET));
		return command;
	}

	/** @return the Status (0000,0900) */
	public int getStatus() throws DicomException
	{
		return getI(9);
	}

	/** @return the Command Field (0000,0100) */
	public int getCommandType() throws DicomException
	{
		return getI(3);
	}

	/** @return the name of the command, such as C-FIND-RSP */
	public String getCommandName()
	{
		Object field = get(3);
		if (field instanceof Integer)
		{
			int code = ((Integer)field).intValue();
			for (int i = 0; i < fields.length; i++)
			{
				if (fields[i] == (code & 0x7FFF))
				{
					return names[i] + ((code & 0x8000) == 0 ? "-RQ" : "-RSP");
				}
			}
		}
		return "command " + field;
	}
}
