package com.syvetia.icomp.core.config;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Bean to merge several lists into one. It checks unique content of
 * merged list and prevents duplicate entries eventually.
 * Duplicates are either ignored and logged or rejected, depending on
 * the auto merge flag given at construction.
 */
public class AggregatedList<T> extends ArrayList<T> {
	
	private String mName;
	private boolean mIgnoreDuplicates;
	
	public AggregatedList() {
		// Defaults ignore duplicates and only log them.
		this("unknown", true);
	}

	public AggregatedList(String pName) {
		this(pName, true);
	}

	public AggregatedList(String pName, boolean pAutoMerge) {
		mName = pName;
		mIgnoreDuplicates = pAutoMerge;
	}

	/**
	 * Set the name of this resource list. This name is used for reporting.
	 * 
	 * @param pName this string is only used for error messages and logging.
	 */
	public void setName(String pName) {
		mName = pName;
	}
	
	/**
	 * Duplicates are found with equals against all held elements, including ones added earlier in
	 * the same call. A null or rejected duplicate aborts the call, but earlier elements stay.
	 */
	public void setList(Collection<? extends T> pList) {
		Assert.notNull(pList, "The list may not be null.");

		for (T r : pList) {
			Assert.notNull(r, "No resource may be null.");
			if (!contains(r)) add(r);
			else {
				if (mIgnoreDuplicates) Logger.getLogger().info("Duplicate item %s found in list %s, ignored.", r, mName);
				else throw new IllegalArgumentException("Duplicate item " + r + " found in list ["+mName+"]");
			}
					
		}
	}
	
	public void setLists(Collection<? extends Collection<? extends T>> pList) {
		Assert.notNull(pList, "The list may not be null.");
		
		// Lists are merged in order, so the first occurrence of an item keeps its position.
		for (Collection<? extends T> c : pList) setList(c);
	}

}
