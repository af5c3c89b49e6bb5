package com.syvetia.icomp.core.property;

import java.beans.PropertyChangeListener;

/**
 * A provider is capable of notifying listeners
 * of changes to properties for conforming instances of this interface.
 * 
 */
public interface PropertyChangeProvider {
    
	/**
	 * Add a property change listener.
	 * 
	 * @param pListener the listener.
	 */
    void addPropertyChangeListener(PropertyChangeListener pListener);
    
    /**
     * Remove a property change listener.
     * 
     * @param pListener the listener.
     */
    void removePropertyChangeListener(PropertyChangeListener pListener);

}
