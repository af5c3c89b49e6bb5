package com.syvetia.icomp.core.config;

import com.syvetia.icomp.core.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 *  Bean to merges several maps into one. It checks unique content of
 * merged map and prevents duplicate keys eventually.
 */
public class AggregatedMap<K, V> extends HashMap<K, V> {


	private String mName;

	/**
	 * Constructs a new, empty map with default initial capacity and other default parameters. 
	 */
	public AggregatedMap() {
		this("unknown");
	}

	/**
	 * Constructs a new, empty map with default initial capacity and other default parameters. 
	 */
	public AggregatedMap(String pName) {
		mName = pName;
	}

	/**
	 * Set the name of this map list. This name is used for reporting.
	 * 
	 * @param pName this string is only used for error messages and logging.
	 */
	public void setName(String pName) {
		mName = pName;
	}
	

	public void setMap(Map<? extends K, ? extends V> pMap) {
		Assert.notNull(pMap, "The list may not be null.");
	    for (Map.Entry<? extends K, ? extends V> e : pMap.entrySet()) {
			Assert.notNull(e.getKey(), "No resource may be null.");
			Assert.notNull(e.getValue(), "No resource may be null.");
			// Any repeated key fails, even with an equal value. Entries before the failing one are
			// already put, so a failed call leaves the map partly merged.
			Assert.isTrue(!containsKey(e.getKey()), "Duplicated key %s is not allowed in AggregatedHashMap %s.", e.getKey(), mName);
			
			put(e.getKey(), e.getValue());
		}
	}

	public void setMaps(Collection<? extends Map<? extends K, ? extends V>> pMaps) {
		Assert.notNull(pMaps, "The maps may not be null.");
		
		// Maps are merged in iteration order; a key already taken by an earlier map rejects the
		// later one.
		for (Map<? extends K, ? extends V> m : pMaps) setMap(m);
	}
	
}
