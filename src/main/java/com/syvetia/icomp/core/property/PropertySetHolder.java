package com.syvetia.icomp.core.property;

import java.util.Set;

/**
 * This interface is the minimal interface for access to a set of properties.
 * 
 */
public interface PropertySetHolder {
    
    /**
     * Get the properties held by this holder.
     * 
     * @return the properties.
     */
    Set<Property<?>> getProperties();

}
