package com.syvetia.icomp.core.component;

/**
 * Converts a value to and from the array that events carry. Implementations have a public constructor without
 * arguments.
 */
public interface ParameterCompatibleConverter {
	Object[] toParameter(Object pValue);

	Object fromParameter(Object[] pParameter);
}
