package com.syvetia.icomp.core.util;

import java.util.Arrays;

/**
 * Null-safe helpers on objects.
 */
public final class Objects {
	private Objects() {
	}

	/**
	 * Two nulls are equal; otherwise equals decides.
	 */
	public static boolean equals(Object pValue1, Object pValue2) {
		return pValue1 == null ? pValue2 == null : pValue1.equals(pValue2);
	}

	/**
	 * Returns "null" for null, and prints arrays element by element (deep).
	 */
	public static String toString(Object pValue) {
		if (pValue == null)
			return "null";
		if (pValue.getClass().isArray()) {
			String s = Arrays.deepToString(new Object[] { pValue });
			return s.substring(1, s.length() - 1);
		}
		return pValue.toString();
	}
}
