package com.syvetia.icomp.core.config;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Bean to merges several maps, that provide lists of entries per key, into one.
 *  
 *  If a key is duplicated, there is no error, instead the list is extended.
 *  Only exact duplicate entries are removed.
 *  
 *  <em>Note</em> that null keys and null values are rejected.
 */
public class AggregatedListMap<K, V> extends HashMap<K, List<V>> {

	private String mName;

	/**
	 * Constructs a new, empty map with default initial capacity and other default parameters. 
	 */
	public AggregatedListMap() {
		this("unknown");
	}

	/**
	 * Constructs a new, empty map with default initial capacity and other default parameters. 
	 */
	public AggregatedListMap(String pName) {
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

	/**
	 * The key's list is created on first use, so a key whose only source value is an empty
	 * collection never appears in the map. A value already in the list (by equals) is logged and
	 * dropped.
	 */
	private void addToList(K pKey, V pValue) {
		Assert.notNull(pKey, "No resource may be null.");
		Assert.notNull(pValue, "No resource may be null.");
		
		List<V> l = get(pKey);
		if (l==null) {
			l = new ArrayList<V>();
			put(pKey, l);
		}
		if (l.contains(pValue)) Logger.getLogger().info("Duplicate item %s found in value list %s of %s, ignored.", pValue, pKey, mName);
		else			l.add(pValue);
	}


	/*
	 * Collection values are added element by element
	 * to the list of their key, other values are added
	 * as a single element.
	 */
	@SuppressWarnings("unchecked")
	public void setMap(Map<? extends K, ?> pMap) {
		Assert.notNull(pMap, "The list may not be null.");
	    // Merges key-wise: {a=[1,2]} then {a=[2,3]} gives a=[1,2,3]. The cast to V is unchecked,
	    // so an element of the wrong type is only noticed when it is read later.
	    for (Map.Entry<? extends K, ?> e : pMap.entrySet()) {
			if (e.getValue() instanceof Collection) {
				for (Object v : (Collection<?>)e.getValue()) {
			        addToList(e.getKey(), (V)v);
				}
			} else {
		        addToList(e.getKey(), (V)e.getValue());			
			}
		}
	}

	public void setMaps(Collection<? extends Map<? extends K, ?>> pMaps) {
		Assert.notNull(pMaps, "The maps may not be null.");
		
		for (Map<? extends K, ?> m : pMaps) setMap(m);
	}
	
}
