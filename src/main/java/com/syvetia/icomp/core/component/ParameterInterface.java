package com.syvetia.icomp.core.component;

import com.syvetia.icomp.core.property.PropertyDefinition;

/**
 * Describes how a parameter or property value travels in events.
 */
public interface ParameterInterface {
	Class<?> getValueType();

	/** The letter of the value type in operation keys. */
	char getValueKey();

	PropertyDefinition.Type getPropertyType();

	boolean isPrimitive();

	boolean isValueEnum();

	/** The converter of the value or <code>null</code>. */
	ParameterCompatibleConverter getValueConverter();
}
