package com.syvetia.icomp.core.util.query;

/**
 * Tells whether one leaf of a {@link Query} holds.
 */
public interface QueryVisitor {
	boolean evaluate(Query.Element pElement);
}
