package com.syvetia.icomp.core.config;

import com.syvetia.icomp.core.property.PropertyDefinition;
import com.syvetia.icomp.core.property.PropertyDefinitionDictionary;
import com.syvetia.icomp.core.property.PropertyDefinitionEditor;
import com.syvetia.icomp.core.property.PropertyInfo;
import com.syvetia.icomp.core.property.PropertyInfoEditor;
import com.syvetia.icomp.core.util.Assert;

import org.springframework.beans.PropertyEditorRegistrar;
import org.springframework.beans.PropertyEditorRegistry;

/**
 * Property Editor Initializer.<p>
 * 
 * Registers editors for property definitions and property infos.
 * 
 */
public class PropertyDefinitionEditorRegistrar implements PropertyEditorRegistrar {

	/**
	 * Stays null until the setter is called; the setter rejects null.
	 */
	private PropertyDefinitionDictionary mDictionary;

	/**
	 * Converts property names to definitions and infos.
	 */
	public void registerCustomEditors(PropertyEditorRegistry pRegistry) {
	    // The editors capture the dictionary at registration, so the dictionary must be set first;
	    // each call builds new editor instances.
	    pRegistry.registerCustomEditor(PropertyDefinition.class, new PropertyDefinitionEditor(mDictionary));
	    pRegistry.registerCustomEditor(PropertyInfo.class,       new PropertyInfoEditor(mDictionary));
	}

	/**
	 * Associated property dictionary.
	 * 
	 * @param pDictionary the dictionary
	 */
	public void setPropertyDefinitionDictionary(PropertyDefinitionDictionary pDictionary) {
		Assert.notNull(pDictionary, "The dictionary may not be null.");
		mDictionary = pDictionary;
	}

}
