package com.syvetia.icomp.core.property;

import com.syvetia.icomp.core.util.Assert;

/**
 * Abstract implementation of helper methods for {@link PropertyDefinition}
 */
public abstract class AbstractPropertyDefinition implements PropertyDefinition {

	/** The id */
	private final String mId;

	/** The name */
	private final String mName;

	/** The property factory */
	private PropertyFactory mPropertyFactory;

	/**
	 * Create an instance of this class
	 * 
	 * @param pId the id of this property definition.
	 * @throws IllegalArgumentException if the {@code pId} argument is {@code null}.
	 */
	protected AbstractPropertyDefinition(String pId) {
		Assert.notNull(pId, "The property id may not be null.");
		mId = pId;
		// The name is everything after the first '.', e.g. "step.matrix" gives "matrix" and
		// "a.b.c" gives "b.c". With no '.', indexOf returns -1, so the name is the whole id.
		mName = pId.substring(pId.indexOf('.') + 1);
	}

	/**
	 * Set the property factory.
	 * 
	 * @param pPropertyFactory the property factory.
	 */
	public final void setPropertyFactory(PropertyFactory pPropertyFactory) {
		mPropertyFactory = pPropertyFactory;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation return the identifier (id) of this property
	 * definition.
	 * 
	 * @see #AbstractPropertyDefinition(String)
	 */
	@Override
	public final String getId() {
		return mId;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation return the part of the identifier (id) that
	 * follows the first {@code '.'} character.
	 * 
	 * @see #AbstractPropertyDefinition(String)
	 */
	@Override
	public final String getName() {
		return mName;
	}

	/** {@inheritDoc} */
	@Override
	public final <T> Property<T> createProperty(T pValue) {
		// setPropertyFactory must be called before any createProperty overload. With no factory
		// set, this dereferences null and throws NullPointerException.
		return mPropertyFactory.createProperty(this, pValue);
	}

	/** {@inheritDoc} */
	@Override
	public final <T> Property<T> createProperty(T pValue, int pIndex) {
		return mPropertyFactory.createProperty(this, pValue, pIndex);
	}

	/** {@inheritDoc} */
	@Override
	public final Property<Boolean> createProperty(boolean pValue) {
		// The boxed argument matches the generic overload without unboxing, so overload resolution
		// picks it and this call does not recurse. The same holds for the int, long and double
		// overloads below.
		return createProperty(Boolean.valueOf(pValue));
	}

	/** {@inheritDoc} */
	@Override
	public final Property<Boolean> createProperty(boolean pValue, int pIndex) {
		return createProperty(Boolean.valueOf(pValue), pIndex);
	}

	/** {@inheritDoc} */
	@Override
	public final Property<Integer> createProperty(int pValue) {
		return createProperty(Integer.valueOf(pValue));
	}

	/** {@inheritDoc} */
	@Override
	public final Property<Integer> createProperty(int pValue, int pIndex) {
		return createProperty(Integer.valueOf(pValue), pIndex);
	}

	/** {@inheritDoc} */
	@Override
	public final Property<Long> createProperty(long pValue) {
		return createProperty(Long.valueOf(pValue));
	}

	/** {@inheritDoc} */
	@Override
	public final Property<Long> createProperty(long pValue, int pIndex) {
		return createProperty(Long.valueOf(pValue), pIndex);
	}

	/** {@inheritDoc} */
	@Override
	public final Property<Double> createProperty(double pValue) {
		return createProperty(Double.valueOf(pValue));
	}

	/** {@inheritDoc} */
	@Override
	public final Property<Double> createProperty(double pValue, int pIndex) {
		return createProperty(Double.valueOf(pValue), pIndex);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Two property definitions are equal if they use the same
	 * identifier.
	 */
	@Override
	public boolean equals(Object pObj) {
		if (this == pObj) {
			return true;
		}
		if (!(pObj instanceof PropertyDefinition)) {
			return false;
		}
		// Only the id is compared, so type, indexed and writable flags are ignored. A definition
		// of any PropertyDefinition class with the same id counts as equal.
		return mId.equals(((PropertyDefinition) pObj).getId());
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The hash code is based on the property definition id.
	 */
	@Override
	public int hashCode() {
		// Built from the id alone so that it stays consistent with equals.
		return mId.hashCode();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The string representation contains the property definition's
	 * identifier.
	 */
	@Override
	public String toString() {
		return "PropertyDefinition(id=" + getId() + ")";
	}

}
