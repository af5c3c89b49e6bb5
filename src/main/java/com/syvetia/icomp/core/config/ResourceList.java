/*
 * Collects Spring resources from one or more collections into a single list, rejecting null
 * collections and null entries. Repeated resources are kept, in the order given.
 */
package com.syvetia.icomp.core.config;

import com.syvetia.icomp.core.util.Assert;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.core.io.Resource;

public class ResourceList extends ArrayList<Resource> {
	
	
	public ResourceList() {
	}

	public ResourceList(Collection<Resource> pList) {
		setList(pList);
	}

	public void setList(Collection<Resource> pList) {
		Assert.notNull(pList, "The list may not be null.");
		
		
		for (Resource r : pList) {
			Assert.notNull(r, "No resource may be null.");
			
			add(r);
		}
	}
	
	public void setLists(Collection<Collection<Resource>> pList) {
		Assert.notNull(pList, "The list may not be null.");
		
		for (Collection<Resource> c : pList) setList(c);
	}

}
