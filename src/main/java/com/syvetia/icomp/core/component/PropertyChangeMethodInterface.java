package com.syvetia.icomp.core.component;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Method;

/**
 * Describes a method called on bean property changes.
 */
public interface PropertyChangeMethodInterface {
	String getPropertyName();

	Class<?> getOwnerType();

	/** <code>null</code> if the method takes indexed and plain changes. */
	Boolean isIndexed();

	Class<?> getValueType();

	boolean isCompatibleWith(PropertyChangeEvent pEvent);

	Object[] toArgumentList(PropertyChangeEvent pEvent);

	Method getMethod();
}
