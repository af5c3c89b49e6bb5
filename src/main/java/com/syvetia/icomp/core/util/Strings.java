package com.syvetia.icomp.core.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers on strings: splitting, joining and named references such as <code>${prop:name}</code>.
 */
public final class Strings {
	private Strings() {
	}

	/**
	 * Splits the text on each separator; the parts are not trimmed and an empty text gives no part.
	 */
	public static String[] split(char pSeparator, String pText) {
		List<String> parts = new ArrayList<String>();
		if (pText.length() > 0) {
			int start = 0;
			for (int i; (i = pText.indexOf(pSeparator, start)) >= 0; start = i + 1)
				parts.add(pText.substring(start, i));
			parts.add(pText.substring(start));
		}
		return parts.toArray(new String[parts.size()]);
	}

	public static String join(char pSeparator, String... pParts) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < pParts.length; i++) {
			if (i > 0)
				b.append(pSeparator);
			b.append(pParts[i]);
		}
		return b.toString();
	}

	/**
	 * Returns the names of all <code>prefix name suffix</code> references in the text, in order.
	 */
	public static Set<String> extractNames(String pText, String pPrefix, String pSuffix) {
		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		for (int[] ref; (ref = find(pText, pPrefix, pSuffix, start)) != null; start = ref[1])
			names.add(pText.substring(ref[0] + pPrefix.length(), ref[1] - pSuffix.length()));
		return names;
	}

	/**
	 * Replaces each <code>prefix name suffix</code> reference by its value; a reference whose
	 * name has no value (or a null one) stays as written.
	 */
	public static String applyNames(String pText, String pPrefix, String pSuffix, Map<String, String> pNames) {
		if (pText == null)
			return null;
		StringBuilder b = new StringBuilder();
		int start = 0;
		for (int[] ref; (ref = find(pText, pPrefix, pSuffix, start)) != null; start = ref[1]) {
			String value = pNames.get(pText.substring(ref[0] + pPrefix.length(), ref[1] - pSuffix.length()));
			b.append(pText, start, ref[0]).append(value != null ? value : pText.substring(ref[0], ref[1]));
		}
		return b.append(pText.substring(start)).toString();
	}

	/**
	 * Finds the next reference from pFrom: its start and its end (after the suffix), or null.
	 */
	private static int[] find(String pText, String pPrefix, String pSuffix, int pFrom) {
		int begin = pText.indexOf(pPrefix, pFrom);
		if (begin < 0)
			return null;
		int end = pText.indexOf(pSuffix, begin + pPrefix.length());
		return end < 0 ? null : new int[] { begin, end + pSuffix.length() };
	}
}
