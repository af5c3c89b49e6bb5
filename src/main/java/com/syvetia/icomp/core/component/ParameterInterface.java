package com.syvetia.icomp.core.component;

/**
 * Describes how a parameter or property value travels in events.
 */
public interface ParameterInterface {
	Class<?> getValueType();

	boolean isValueEnum();

	/** The converter of the value or <code>null</code>. */
	ParameterCompatibleConverter getValueConverter();
}
