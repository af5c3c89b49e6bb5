package com.syvetia.icomp.core.util.query;

/**
 * A condition that a {@link QueryVisitor} evaluates leaf by leaf.
 */
public interface QueryAble {
	boolean visit(QueryVisitor pVisitor);
}
