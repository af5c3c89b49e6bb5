package com.garberex.dicom.network;

import com.garberex.dicom.DicomObject;

/**
 * A DIMSE message (PS3.7 6.3): a command set and an optional data set, on one presentation
 * context.
 */
public class Dimse extends ULServiceMessage
{
	private int presentationContextId;
	private Command command;
	private DicomObject dataSet;

	/**
	 * @param dataSet null for none
	 */
	public Dimse(int presentationContextId, Command command, DicomObject dataSet)
	{
		super(4);
		this.presentationContextId = presentationContextId;
		this.command = command;
		this.dataSet = dataSet;
	}

	public int getPresentationContextId()
	{
		return presentationContextId;
	}

	public Command getCommand()
	{
		return command;
	}

	public DicomObject getDataSet()
	{
		return dataSet;
	}

	public String toString()
	{
		return command.getCommandName() + " on context " + presentationContextId + (dataSet == null ? "" : " with data set");
	}
}
