/*
 * Sorts a C-FIND response status code into one of six categories and pairs it with a readable
 * message. fromCode is the only place in this class that picks a category; the is... predicates
 * just compare it, and toString returns the same text as getMessage.
 */
package com.garberex.dicom.network;

public class CFindStatus
{
	/**
	 * The category constants are private, so callers can test a status only through the is...
	 * methods.
	 */
	private static final int CATEGORY_SUCCESS = 0;
	private static final int CATEGORY_PENDING = 1;
	private static final int CATEGORY_CANCEL = 2;
	private static final int CATEGORY_FAILURE = 3;
	private static final int CATEGORY_WARNING = 4;
	private static final int CATEGORY_UNKNOWN = 5;
	
	private int code;
	private int category;
	private String message;

	CFindStatus(int code, int statusType, String statusMessage)
	{
		this.code = code;
		this.category = statusType;
		this.message = statusMessage;
	}

	public boolean isSuccess()
	{
		return this.category == CATEGORY_SUCCESS;
	}
	
	public boolean isPending()
	{
		return this.category == CATEGORY_PENDING;
	}

	public boolean isFailure()
	{
		return this.category == CATEGORY_FAILURE;
	}

	public boolean isWarning()
	{
		return this.category == CATEGORY_WARNING;
	}

	public boolean isCancel()
	{
		return this.category == CATEGORY_CANCEL;
	}
	
	public boolean isUnknown()
	{
		return this.category == CATEGORY_UNKNOWN;
	}
	
	public String getMessage()
	{
		return this.message;
	}

	public String toString()
	{
		return this.message;
	}
	
	/**
	 * Exact codes are tested before the range, and anything unmatched becomes unknown. For
	 * example, 0xC123 falls in 0xC000-0xCFFF and gives a failure with "Unable to process", while
	 * 0xB000 gives unknown with a message ending in 45056, because the code is concatenated in
	 * decimal.
	 */
	public static CFindStatus fromCode(int code)
	{
		if (code == 0)
		{
			return new CFindStatus(code, CATEGORY_SUCCESS, "Matching is complete - No final identifier is supplied");			
		}
		else if (code == 0xA700)
		{
			return new CFindStatus(code, CATEGORY_FAILURE, "Out of Resources");			
		}
		else if (code == 0xA900)
		{
			return new CFindStatus(code, CATEGORY_FAILURE, "Identifier does not match SOP Class");						
		}
		else if ((code >= 0xC000) && (code <= 0xCFFF))
		{
			return new CFindStatus(code, CATEGORY_FAILURE, "Unable to process");									
		}
		else if (code == 0xFE00)
		{
			return new CFindStatus(code, CATEGORY_CANCEL, "Matching terminated due to Cancel request");						
		}
		else if (code == 0xFF00)
		{
			return new CFindStatus(code, CATEGORY_PENDING, "Matches are continuing");	
		}
		else if (code == 0xFF01)
		{
			// 0xFF01 is filed as pending, not warning; fromCode never assigns the warning
			// category, so isWarning is false for every status it builds.
			return new CFindStatus(code, CATEGORY_PENDING, "Matches are continuing - Warning: one or more optional keys not supported for existence and/or matching");	
		}
		else
		{
			return new CFindStatus(code, CATEGORY_UNKNOWN, "Unknown status code for C-FIND: " + code);	
		}
		
		
	}
}
