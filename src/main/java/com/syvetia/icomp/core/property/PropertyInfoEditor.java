package com.syvetia.icomp.core.property;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;

import java.beans.PropertyEditorSupport;

/**
 * A property definition editor is capable of converting textual values into PropertyInfo 
 * instances, and vice-versa.
 * 
 * <p>This editor loads the symbolic value from a string.
 * <p>If the definition is indexed, the required and well-form string is
 * <tt>&lt;owner&gt; # &lt;property-id&gt; [ &lt;index&gt; ]</tt>. For example,
 * <tt>document#step.matrix[0]</tt>.
 * <p>If the definition is not indexed, the required and well-form string is
 * <tt>&lt;owner&gt; # &lt;property-id&gt;</tt>. The string <tt>document#tempo</tt> is valid
 * for a non-indexed property.
 * 
 * @see PropertyDefinition
 * @see PropertyInfo
 *
 */
public class PropertyInfoEditor extends PropertyEditorSupport {

	/** The logger */
	protected static final Logger LOGGER = Logger.getLogger();

	private PropertyDefinitionDictionary mDictionary;
	
    /**
     * Create a property info editor.
     * <p>If a dictionary is needed, think to use
     * the {@link #PropertyInfoEditor(PropertyDefinitionDictionary)} constructor.
     * 
     * @see #PropertyInfoEditor(PropertyDefinitionDictionary)
     */
    public PropertyInfoEditor() {
        this(null);
    }

    /**
     * Create a property info editor with a dictionary.
     * 
     * @param pDictionary the dictionary used to look up property definitions by identifier.
     * 
     * @see #setAsText(String)
     */
    public PropertyInfoEditor(PropertyDefinitionDictionary pDictionary) {
    	mDictionary = pDictionary;
    }
    
    @Override
    public String getAsText() {
        PropertyInfo pi = (PropertyInfo) getValue();
        if (pi == null) {
        	// Returns null for no value, whereas PropertyDefinitionEditor returns "".
        	return null;
        }
        PropertyDefinition def = pi.getDefinition();
        return def.isIndexed()
        		? pi.getOwner() + "#" + def.getId() + "[" + pi.getIndex() + "]"
        		: pi.getOwner() + "#" + def.getId();
    }

    @Override
    public void setAsText(String pText) {
    	if (mDictionary == null || pText == null || pText.trim().length() <= 0) {
    		setValue(null);
    	} else {
    		String text = pText.trim();
    		int index = Property.NO_INDEX;
    		// A trailing "[n]" is parsed first, from the last '['. For example, "doc#step.matrix[
    		// 3 ]" gives index 3 and leaves "doc#step.matrix".
    		if (text.endsWith("]")) {
    			int idx = text.lastIndexOf('[');
    			Assert.isTrue(idx > -1, "Invalid index format in PropertyInfo.");
    			try {
    				index = Integer.parseInt(text.substring(idx + 1, text.length() - 1).trim());
    			} catch (NumberFormatException e) {
        			// Non-numeric or empty brackets such as "[x]" or "[]" end up here, and the
        			// parse cause is not attached.
        			throw new IllegalArgumentException("Invalid index in PropertyInfo.");
    			}
    			text = text.substring(0, idx);
    		}
    		// The first '#' separates the owner, so the id may contain further '#'. For example,
    		// "doc#a#b" gives owner "doc" and id "a#b". The owner may be empty, as in "#tempo".
    		int ownerIdx = text.indexOf('#');
			Assert.isTrue(ownerIdx > -1, "Missing owner in PropertyInfo.");
    		String defName = text.substring(ownerIdx + 1).trim();
    		String owner = text.substring(0, ownerIdx).trim();
    		// Unknown ids give a null value with a warning instead of an exception.
    		PropertyDefinition def = mDictionary.getPropertyDefinition(defName);
    		if (def == null) {
    			LOGGER.warn("The property definition '%s' is not known.", pText);
    			setValue(null);
    		} else {
    			// A bracketed index on a non-indexed definition makes this constructor throw
    			// IllegalArgumentException. An indexed definition without brackets gets -1.
    			setValue(new PropertyInfo(owner, def, index));
    		}
    	}
    }
}
