/*
 * Parses query strings and evaluates them over a map. The visitor compares each = term for
 * equality and each ~ term as a regular expression against the key's value.
 */
package com.syvetia.icomp.core.util.query;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class QueryTest {

	private static boolean holds(String pQuery, final Map<String, String> pValues) {
		return Query.parseQuery(pQuery).visit(e -> e.isRegExp() ? pValues.get(e.getKey()).matches(e.getValue())
			: e.getValue().equals(pValues.get(e.getKey())));
	}

	@Test
	public void andBindsBeforeOrAndQuotesKeepOperators() {
		Map<String, String> v = new HashMap<String, String>();
		v.put("a", "1");
		v.put("b", "x|y");
		// & binds tighter, so this reads as a=2 | (a=1 & b~...), which is true; the escaped
		// pattern matches the literal "x|y".
		assertTrue(holds("a=2 | a=1 & b~\"x\\|y\"", v));
		// With parentheses a=1 holds, but the quoted 'x|y' keeps | as text and equals b, so the
		// negation and the whole query are false.
		assertFalse(holds("(a=2 | a=1) & !b='x|y'", v));
		assertTrue(holds("!!( a = 1 )", v));
		for (String bad : new String[] { "a", "a=1 &", "(a=1", "a='1", "=1", "a=1)" })
			try {
				Query.parseQuery(bad);
				fail(bad);
			} catch (IllegalArgumentException e) {
				// expected
			}
	}
}
