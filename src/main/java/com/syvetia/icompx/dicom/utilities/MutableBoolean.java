package com.syvetia.icompx.dicom.utilities;

/**
 * Wrapper for booleans that allow it's value to be set after creation.
 * <p>
 * This implementation is not thread safe!
 * <p>
 * Please look at java.util.concurrent if you want to have something thread safe!
 * 
 * 
 */
public class MutableBoolean {

    /** 
     * Indication whether this is <code>true</code> or <code>false</code>
     */
    private boolean mValue;

    /** 
     * Creates a new instance with the initial value <code>true</code>
     */
    public MutableBoolean() {
        // Defaults to true, unlike an unset boolean field.
        this(true);
    }

    /** 
     * Creates a new instance with the specified initial value.
     * 
     * @param pValue the initial value to set
     */
    public MutableBoolean(boolean pValue) {
        mValue = pValue;
    }

    /**
     * Sets the value of this {@link MutableBoolean}.
     * 
     * @param pValue the value
     */
    public void set(boolean pValue) {
        mValue = pValue;
    }

    /**
     * Indicates whether this is <code>true</code> or <code>false</code>.
     * 
     * @return <code>true</code> if this value represents the boolean value <code>true</code>; <code>false</code>
     *         otherwise.
     */
    public boolean isTrue() {
        return mValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof MutableBoolean)) {
            return false;
        }

        // Equality follows the current value. Since set() changes it, an instance must not be
        // modified while stored in a hash-based collection.
        return isTrue() == ((MutableBoolean) pOther).isTrue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Same hash as Boolean, so equal values always give equal hash codes.
        return Boolean.valueOf(mValue).hashCode();
    }

}
