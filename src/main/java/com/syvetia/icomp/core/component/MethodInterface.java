package com.syvetia.icomp.core.component;

import java.lang.reflect.Method;

/**
 * Describes a method called by events.
 */
public interface MethodInterface {
	ParameterInterface[] getArguments();

	Method getMethod();
}
