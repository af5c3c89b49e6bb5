package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

/**
 * Reads the answer of an A-ASSOCIATE-AC for what was proposed.
 */
public class ResponsePolicy
{
	/**
	 * @return 0 if a presentation context proposed for the abstract syntax was accepted, else the
	 *         result of the last one (2 where the acknowledge does not answer it)
	 * @throws IllegalValueException if the request proposes no context for the abstract syntax
	 */
	public static int getResultForAbstractSyntax(Request request, Acknowledge acknowledge, int abstractSyntax) throws IllegalValueException
	{
		int result = -1;
		for (int i = 0; i < request.getPresentationContexts(); i++)
		{
			if (request.getAbstractSyntax(i).getConstant() != abstractSyntax)
			{
				continue;
			}
			result = 2;
			for (int j = 0; j < acknowledge.getPresentationContexts(); j++)
			{
				if ((acknowledge.getPresentationContextID(j) & 0xFF) == request.getID(i))
				{
					result = acknowledge.getResult(j);
				}
			}
			if (result == 0)
			{
				return 0;
			}
		}
		if (result == -1)
		{
			throw new IllegalValueException("no presentation context proposed for abstract syntax " + abstractSyntax);
		}
		return result;
	}
}
