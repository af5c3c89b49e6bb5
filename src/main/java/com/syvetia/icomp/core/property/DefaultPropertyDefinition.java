package com.syvetia.icomp.core.property;

import com.syvetia.icomp.core.util.Assert;

/**
 * A PropertyDefinition can contained the meta-information about a property. The
 * meta-informations contains an id and a type.
 * 
 * @see Property
 * 
 */
public class DefaultPropertyDefinition extends AbstractPropertyDefinition {
    
    /** The type of this property */
    private final Type mType;
    
    /** The flag whether this property is indexed or not */
    private final boolean mIndexed;
    
    /** The flag whether this property is writable or not */
    private final boolean mWritable;

    /**
     * Create a property definition.
     * 
     * @param pId the identifier (id) of the property.
     * @param pType the type of the property.
     * @param pIndexed whether the property is indexed.
     * @param pWritable whether the property is writable.
     */
    public DefaultPropertyDefinition(String pId, Type pType, boolean pIndexed, boolean pWritable) {
        // The superclass rejects a null id first, so a null id is reported before a null type.
        super(pId);
        // The type is required because GenericProperty switches on it to validate values and guard
        // the typed getters.
        Assert.notNull(pType, "The property type may not be null.");
        mType = pType;
        mIndexed = pIndexed;
        mWritable = pWritable;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public boolean isIndexed() {
        return mIndexed;
    }

    @Override
    public boolean isWritable() {
        return mWritable;
    }



}
