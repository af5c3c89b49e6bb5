/*
 * Holds the lookup tables for one analyzed component class and answers queries by events against
 * them. Operations and listeners are keyed by the event name, a '?', and the text
 * ComponentInterfaceMap.getParameterTypes derives from the call's parameters, so a lookup hits
 * only when the parameters give the same text the tables were built with. Properties are found by
 * name or by definition. Property-change methods are found by bean property name and then filtered
 * for each event.
 */
package com.syvetia.icomp.core.component;

import com.syvetia.icomp.core.property.PropertyDefinition;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The members of a component class that events reach, as found by {@link ComponentInterfaceMap}.
 */
public class ComponentInterface {
	private static final PropertyChangeMethodInterface[] NO_METHODS = new PropertyChangeMethodInterface[0];

	private final Map<String, MethodInterface> mOperations;

	private final Map<String, MethodInterface> mListeners;

	private final Map<String, PropertyInterface> mPropertyNames;

	private final Map<PropertyDefinition, PropertyInterface> mPropertyDefs;

	/**
	 * Maps a bean property name to every method registered for it; getPropertyChangeMethods
	 * narrows these for each event.
	 */
	private final Map<String, PropertyChangeMethodInterface[]> mChanges;

	public ComponentInterface(Class<?> pComponentClass, Map<String, MethodInterface> pOperations,
		Map<String, MethodInterface> pListeners, Map<String, PropertyInterface> pPropertyNames,
		Map<PropertyDefinition, PropertyInterface> pPropertyDefs, Map<String, PropertyChangeMethodInterface[]> pChanges) {
		mOperations = pOperations;
		mListeners = pListeners;
		mPropertyNames = pPropertyNames;
		mPropertyDefs = pPropertyDefs;
		mChanges = pChanges;
	}

	/**
	 * @return The method of the operation for these parameters, or <code>null</code>.
	 */
	public MethodInterface getMethod(String pOperation, Object... pParameters) {
		// Overloads of one operation get separate keys, so a null result can mean an unknown name
		// or an unmatched parameter list.
		return mOperations.get(pOperation + '?' + ComponentInterfaceMap.getParameterTypes(pParameters));
	}

	/**
	 * @return The listener method of the event for these parameters, or <code>null</code>.
	 */
	public MethodInterface getListener(String pEvent, Object... pParameters) {
		return mListeners.get(pEvent + '?' + ComponentInterfaceMap.getParameterTypes(pParameters));
	}

	public Iterable<PropertyInterface> getProperties() {
		return mPropertyNames.values();
	}

	public PropertyInterface getProperty(String pName) {
		return mPropertyNames.get(pName);
	}

	public PropertyInterface getProperty(PropertyDefinition pDefinition) {
		return mPropertyDefs.get(pDefinition);
	}

	/**
	 * @return The methods that take the event, never <code>null</code>.
	 */
	public PropertyChangeMethodInterface[] getPropertyChangeMethods(PropertyChangeEvent pEvent) {
		PropertyChangeMethodInterface[] all = mChanges.get(pEvent.getPropertyName());
		if (all == null) {
			return NO_METHODS;
		}
		List<PropertyChangeMethodInterface> list = new ArrayList<PropertyChangeMethodInterface>(all.length);
		for (PropertyChangeMethodInterface m : all) {
			if (m.isCompatibleWith(pEvent)) {
				list.add(m);
			}
		}
		// When no candidate accepts the event, toArray returns the shared empty array itself;
		// otherwise it allocates an array sized to the matches.
		return list.toArray(NO_METHODS);
	}
}
