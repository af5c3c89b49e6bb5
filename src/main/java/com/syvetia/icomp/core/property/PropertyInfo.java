package com.syvetia.icomp.core.property;

import com.syvetia.icomp.core.util.Assert;

/**
 * This class defines all the property information for a specific property (Id + Index).
 */
public class PropertyInfo implements Comparable<PropertyInfo> {

	/** The owner */
	private final String mOwner;

	/** The definition */
	private final PropertyDefinition mDefinition;

	/** The index */
	private final int mIndex;

	/**
	 * Create a property internal reference.
	 * <p>This constructor is an utility method. It permits to create a reference
	 * for a not indexed property.
	 * 
	 * @param pOwner the owner of the property definition.
	 * @param pDefinition the property definition.
	 * @throws IllegalArgumentException if the owner is {@code null}.
	 * @throws IllegalArgumentException if the property definition is {@code null}.
	 */
	public PropertyInfo(String pOwner, PropertyDefinition pDefinition)  {
		this(pOwner, pDefinition, Property.NO_INDEX);
	}
	
	/**
	 * Create a property internal reference.
	 * 
	 * @param pOwner the owner of the property definition.
	 * @param pDefinition the property definition.
	 * @param pIndex the index of the property if the definition is
	 * 			indexed.
	 * @throws IllegalArgumentException if the owner is {@code null}.
	 * @throws IllegalArgumentException if the property definition is {@code null}.
	 * @throws IllegalArgumentException if the property definition is not indexed and
	 * 			the index is defined.
	 */
	public PropertyInfo(String pOwner,
			PropertyDefinition pDefinition, int pIndex) {
		Assert.notNull(pOwner, "The owner may not be null.");
		Assert.notNull(pDefinition, "The definition may not be null.");
		// An indexed definition accepts any index, even -1, unlike GenericProperty, which requires
		// one. A non-indexed definition must get exactly -1.
		Assert.isTrue(pDefinition.isIndexed() || (pIndex == Property.NO_INDEX),
				"The not indexed property may not have an index.");
		mOwner = pOwner;
		mDefinition = pDefinition;
		mIndex = pIndex;
	}

	/**
	 * Get the owner in the property information.
	 * @return the owner.
	 */
	public String getOwner() {
		return mOwner;
	}
	
	/**
	 * Get the definition in the property information.
	 * @return the definition.
	 */
	public PropertyDefinition getDefinition() {
		return mDefinition;
	}
	
	/**
	 * Get the index in the property information.
	 * @return the index.
	 */
	public int getIndex() {
		return mIndex;
	}

	@Override
	public String toString() {
		// Same format that PropertyInfoEditor parses, e.g. "document#step.matrix[0]" or
		// "document#tempo".
		return mOwner + "#" + mDefinition.getId() +
			(mDefinition.isIndexed() ? "[" + mIndex + "]" : "");
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal instances hash alike.
		return mOwner.hashCode() ^ mDefinition.hashCode() ^ mIndex;
	}

	@Override
	public boolean equals(Object pObj) {
		if (pObj == this) {
			return true;
		}
		if (!(pObj instanceof PropertyInfo)) {
			return false;
		}
		PropertyInfo pi = (PropertyInfo) pObj;
		// Definition equality is delegated. For AbstractPropertyDefinition it compares ids only.
		return mOwner.equals(pi.mOwner) &&
				mDefinition.equals(pi.mDefinition) &&
				mIndex == pi.mIndex;
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(PropertyInfo pO) {
		int cmp;
		
		if ((cmp = mOwner.compareTo(pO.mOwner)) != 0) {
			return cmp;
		}
		
		if ((cmp = mDefinition.getId().compareTo(pO.mDefinition.getId())) != 0) {
			return cmp;
		}
		
		// The order is owner, then definition id, then index, with -1 before 0.
		return mIndex - pO.mIndex;
	}

}
