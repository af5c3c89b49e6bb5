package com.syvetia.icomp.core.property;

import com.syvetia.icomp.core.util.Assert;

/** A property definition with a synonym on another property definition. */
public class SynonymPropertyDefinition extends AbstractPropertyDefinition {

	/** The referenced property definition */
	private final PropertyDefinition mSynonym;
	
	/**
	 * Create a synonym property definition.
	 * 
	 * @param pId the property definition identifier.
	 * @param pSynonym the reference property definition.
	 */
	SynonymPropertyDefinition(String pId, PropertyDefinition pSynonym) {
		// Id and name belong to this definition, so equality and hashing use this id, not the
		// referenced one's.
		super(pId);
		Assert.notNull(pSynonym, "The synonym property may not be null.");
		mSynonym = pSynonym;
	}

	/**
	 * Delegate to the reference property definition.
	 * @return the type of the reference.
	 */
	@Override
	public final Type getType() {
		// Type and the flags below are read from the referenced definition on every call and are
		// not copied here.
		return mSynonym.getType();
	}
	
	/**
	 * Delegate to the reference property definition.
	 * @return whether the reference is indexed.
	 */
	@Override
	public final boolean isIndexed() {
		return mSynonym.isIndexed();
	}
	
	/**
	 * Delegate to the reference property definition.
	 * @return whether the reference is writable.
	 */
	@Override
	public final boolean isWritable() {
		return mSynonym.isWritable();
	}

}
