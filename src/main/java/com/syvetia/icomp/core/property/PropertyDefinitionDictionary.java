package com.syvetia.icomp.core.property;

/**
 * This class describes a dictionary used to get
 * a property definition by its identifier.
 *
 * @see PropertyDefinition
 *
 */
public interface PropertyDefinitionDictionary {

	/**
	 * Get the property definition with the given identifier.
	 * 
	 * @param pId the property definition identifier.
	 * @return the property definition.
	 */
	PropertyDefinition getPropertyDefinition(String pId);

}
