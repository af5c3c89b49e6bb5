package com.syvetia.icomp.core.component;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Method;

/**
 * Describes a method called on bean property changes.
 */
public interface PropertyChangeMethodInterface {
	boolean isCompatibleWith(PropertyChangeEvent pEvent);

	Object[] toArgumentList(PropertyChangeEvent pEvent);

	Method getMethod();
}
