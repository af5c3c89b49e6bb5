package com.syvetia.icomp.core.property;

import java.util.Set;

/**
 * A {@code ListablePropertyDefinitionDictionary} is a entity that
 * know several property definitions.
 *
 * @see PropertyDefinition
 *
 */
public interface ListablePropertyDefinitionDictionary extends PropertyDefinitionDictionary {

	/**
	 * Get the available property definitions.
	 * 
	 * @return the set of all the property
	 * 			definitions identifiers known by this dictionary.
	 */
	Set<String> getPropertyDefinitions();

}
