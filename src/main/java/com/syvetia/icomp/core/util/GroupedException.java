/*
 * A Throwable that carries several causes in its own array. Both constructors copy the input and
 * reject a null container or any null entry. getCauses returns a copy, and the message reports the
 * count.
 */
package com.syvetia.icomp.core.util;

import java.util.List;

/**
 * An exception grouping a number of exceptions.
 */

public class GroupedException extends Throwable {
	private final Throwable[] mCauses;
	
	public GroupedException(Throwable...pCauses) {
		Assert.notNull(pCauses, "The causes may not be null.");
		// The copy is taken before the null checks, so later changes to the caller's array cannot
		// affect the checked causes.
		mCauses = pCauses.clone();
		for (Throwable cause : mCauses)
			Assert.notNull(cause, "No cause may be null.");
	}
	
	public GroupedException(List<Throwable> pCauses) {
		Assert.notNull(pCauses, "The causes may not be null.");
		mCauses = pCauses.toArray(new Throwable[pCauses.size()]);
		for (Throwable cause : mCauses)
			Assert.notNull(cause, "No cause may be null.");
	}
	
	public Throwable[] getCauses() {
		return mCauses.clone();
	}
	
	@Override
	public String getMessage() {
		return "Caused by " + mCauses.length + " exceptions.";
	}
}
