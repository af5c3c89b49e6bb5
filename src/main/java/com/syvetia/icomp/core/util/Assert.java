/*
 * Static precondition checks that throw IllegalArgumentException, or IllegalStateException for
 * state, when a check fails. The message is built with String.format from the pattern and
 * arguments only on failure. The private constructor prevents instances.
 */
package com.syvetia.icomp.core.util;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * This is a Spring like class to check assertions.
 */

public final class Assert {
	private Assert() {			
	}
	
	public static void isNull(Object pObject, String pMessage, Object... pArgs) {
		if (pObject != null)
			throw new IllegalArgumentException(String.format(pMessage, pArgs));
	}
	
	public static void notNull(Object pObject, String pMessage, Object... pArgs) {
		if (pObject == null)
			throw new IllegalArgumentException(String.format(pMessage, pArgs));
	}
	
	public static void isTrue(boolean pCondition, String pMessage, Object... pArgs) {
		if (!pCondition)
			throw new IllegalArgumentException(String.format(pMessage, pArgs));
	}
	
	public static void notEmpty(Collection<?> pCollection, String pMessage, Object... pArgs) {
		if (pCollection == null || pCollection.isEmpty())
			throw new IllegalArgumentException(String.format(pMessage, pArgs));
	}
	
	/**
	 * Takes any Object, so a non-array such as a collection fails here, as does a zero-length
	 * array.
	 */
	public static void notEmpty(Object pArray, String pMessage, Object... pArgs) {
		if (pArray == null || !pArray.getClass().isArray() || Array.getLength(pArray) == 0)
			throw new IllegalArgumentException(String.format(pMessage, pArgs));
	}
	
	public static void isInstanceOf(Object pObject, Class<?> pClass, String pMessage, Object... pArgs) {
		// isInstance is false for null, so a null object always fails this check.
		if (!pClass.isInstance(pObject))
			throw new IllegalArgumentException(String.format(pMessage, pArgs));
	}
	
	public static void areEqual(Object pValue1, Object pValue2, String pMessage, Object... pArgs) {
		// Two nulls count as equal; otherwise the first value's equals decides.
		if (pValue1 == null ? pValue2 != null : !pValue1.equals(pValue2))
			throw new IllegalArgumentException(String.format(pMessage, pArgs));
	}
	
	public static void state(boolean pCondition, String pMessage, Object... pArgs) {
		if (!pCondition)
			throw new IllegalStateException(String.format(pMessage, pArgs));
	}
}
