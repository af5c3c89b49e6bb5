package com.syvetia.icomp.core.component;

import java.lang.reflect.Method;

/**
 * Describes a method called by events.
 */
public interface MethodInterface {
	String getName();

	/** The operation key: name, '?' and the parameter letters. */
	String getOperation();

	ParameterInterface[] getArguments();

	String getArgumentsKey();

	Method getMethod();
}
