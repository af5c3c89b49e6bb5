package com.syvetia.icomp.core.component;

import com.syvetia.icomp.core.property.PropertyDefinition;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Describes a component property and its accessors.
 */
public interface PropertyInterface {
	String getName();

	PropertyDefinition getDefinition();

	ParameterInterface getGetterValueInterface();

	/** <code>null</code> if the property cannot be set. */
	ParameterInterface getSetterValueInterface();

	Field getField();

	Method getGetter();

	Method getSetter();
}
