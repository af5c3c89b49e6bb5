/*
 * Parses a query text by recursive descent into a tree of leaves, negations and binary and/or
 * nodes, then evaluates that tree against a QueryVisitor that decides each leaf. The parse methods
 * or, and and not each call the next tighter level, which sets the precedence, and all share one
 * cursor. Evaluation short-circuits through Java's && and ||.
 */
package com.syvetia.icomp.core.util.query;

/**
 * A condition on named values, such as <code>type=CT &amp; !(name~"x.*|y")</code>.
 *
 * <p>Leaves are <code>key=value</code> (equal) and <code>key~regex</code> (matches); they combine with
 * <code>!</code>, <code>&amp;</code>, <code>|</code> (in this order of precedence) and parentheses. A value ends at
 * <code>&amp; | )</code> unless it is quoted with <code>"</code> or <code>'</code>.</p>
 */
public abstract class Query implements QueryAble {
	Query() {
	}

	public static QueryAble parseQuery(String pText) {
		Parser p = new Parser(pText);
		Query q = p.or();
		// Text left after the top-level expression, such as a stray ')', is rejected rather than
		// ignored.
		if (p.skip() < pText.length()) {
			throw p.error();
		}
		return q;
	}

	/**
	 * A leaf: a key and a value or regular expression.
	 */
	public static class Element extends Query {
		private final String mKey;

		private final String mValue;

		private final boolean mRegExp;

		Element(String pKey, String pValue, boolean pRegExp) {
			mKey = pKey;
			mValue = pValue;
			mRegExp = pRegExp;
		}

		public String getKey() {
			return mKey;
		}

		public String getValue() {
			return mValue;
		}

		public boolean isRegExp() {
			return mRegExp;
		}

		@Override
		public boolean visit(QueryVisitor pVisitor) {
			return pVisitor.evaluate(this);
		}
	}

	private static class Not extends Query {
		private final Query mQuery;

		Not(Query pQuery) {
			mQuery = pQuery;
		}

		@Override
		public boolean visit(QueryVisitor pVisitor) {
			return !mQuery.visit(pVisitor);
		}
	}

	private static class Both extends Query {
		private final Query mLeft;

		private final Query mRight;

		private final boolean mAnd;

		Both(Query pLeft, Query pRight, boolean pAnd) {
			mLeft = pLeft;
			mRight = pRight;
			mAnd = pAnd;
		}

		@Override
		public boolean visit(QueryVisitor pVisitor) {
			// The right side is visited only when the left does not already decide the result.
			return mAnd ? mLeft.visit(pVisitor) && mRight.visit(pVisitor)
				: mLeft.visit(pVisitor) || mRight.visit(pVisitor);
		}
	}

	private static class Parser {
		private final String mText;

		private int mPos;

		Parser(String pText) {
			mText = pText;
		}

		int skip() {
			while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
				mPos++;
			}
			return mPos;
		}

		boolean next(char pChar) {
			if (skip() < mText.length() && mText.charAt(mPos) == pChar) {
				mPos++;
				return true;
			}
			return false;
		}

		IllegalArgumentException error() {
			return new IllegalArgumentException("Invalid query at " + mPos + ": " + mText);
		}

		Query or() {
			Query q = and();
			while (next('|')) {
				// Chains build to the left: a=1|b=2|c=3 becomes Both(Both(a,b),c).
				q = new Both(q, and(), false);
			}
			return q;
		}

		Query and() {
			Query q = not();
			while (next('&')) {
				q = new Both(q, not(), true);
			}
			return q;
		}

		Query not() {
			if (next('!')) {
				return new Not(not());
			} else if (next('(')) {
				Query q = or();
				if (!next(')')) {
					throw error();
				}
				return q;
			}
			int start = skip();
			// The key runs up to any operator character and is trimmed, so "na me = x" gives the
			// key "na me".
			while (mPos < mText.length() && "=~&|()!".indexOf(mText.charAt(mPos)) < 0) {
				mPos++;
			}
			String key = mText.substring(start, mPos).trim();
			boolean regExp = next('~');
			// '~' marks a regular expression; otherwise '=' is required. An empty key, as in "=x",
			// also fails.
			if (key.length() == 0 || !regExp && !next('=')) {
				throw error();
			}
			return new Element(key, value(), regExp);
		}

		String value() {
			int start = skip();
			if (start < mText.length() && "\"'".indexOf(mText.charAt(start)) >= 0) {
				// A quoted value ends at the next matching quote, with no escaping, and keeps its
				// inner blanks untrimmed: x="a|b" yields a|b.
				int end = mText.indexOf(mText.charAt(start), start + 1);
				if (end < 0) {
					throw error();
				}
				mPos = end + 1;
				return mText.substring(start + 1, end);
			}
			// An unquoted value may contain '=', '!' or '(' and ends only at '&', '|' or ')'. It
			// may be empty, as in "x=".
			while (mPos < mText.length() && "&|)".indexOf(mText.charAt(mPos)) < 0) {
				mPos++;
			}
			return mText.substring(start, mPos).trim();
		}
	}
}
