package com.syvetia.icomp.core.property;

import com.syvetia.icomp.core.util.Logger;

import java.beans.PropertyEditorSupport;

/**
 * A property definition editor is capable of converting textual values into PropertyDefinition 
 * instances, and vice-versa.
 * 
 * <p>This editor loads the symbolic value from a string.
 * 
 * @see PropertyDefinition
 *
 */
public class PropertyDefinitionEditor extends PropertyEditorSupport {

	/** The logger */
	protected static final Logger LOGGER = Logger.getLogger();

	private PropertyDefinitionDictionary mDictionary;
	
    /**
     * Create a property definition editor.
     * <p>If a dictionary is needed, think to use
     * the {@link #PropertyDefinitionEditor(PropertyDefinitionDictionary)} constructor.
     * 
     * @see #PropertyDefinitionEditor(PropertyDefinitionDictionary)
     */
    public PropertyDefinitionEditor() {
        this(null);
    }

    /**
     * Create a property definition editor with a dictionary.
     * 
     * @param pDictionary the dictionary used to look up property definitions by identifier.
     * 
     * @see #setAsText(String)
     */
    public PropertyDefinitionEditor(PropertyDefinitionDictionary pDictionary) {
    	mDictionary = pDictionary;
    }
    
    @Override
    public String getAsText() {
        PropertyDefinition def = (PropertyDefinition) getValue();
        // A null value renders as "", which setAsText maps back to null.
        return (def == null) ? "" : def.getId();
    }

    @Override
    public void setAsText(String pText) {
    	// Without a dictionary every text yields null. Null, empty or blank text also clears the
    	// value.
    	if (mDictionary == null || pText == null || pText.trim().length() <= 0) {
    		setValue(null);
    	} else {
    		// The lookup uses the trimmed text, while the warning below logs the text as given.
    		PropertyDefinition def = mDictionary.getPropertyDefinition(pText.trim());
    		if (def == null) {
    			LOGGER.warn("The property definition '%s' is not known.", pText);
    		}
    		// An unknown id is not an error. The value becomes null after the warning.
    		setValue(def);
    	}
    }
}
