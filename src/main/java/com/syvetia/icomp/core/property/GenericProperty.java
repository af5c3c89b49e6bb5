package com.syvetia.icomp.core.property;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.FinalDate;
import com.syvetia.icomp.core.util.Objects;
import com.syvetia.icomp.core.property.PropertyDefinition.Type;

import java.util.Date;

/**
 * A GenericProperty instance represents a property value that can be identified by an index.
 * <p>This class is immutable.
 */
public class GenericProperty<T> implements Property<T>,	Comparable<GenericProperty<T>> {

	/** The property definition */
	private final PropertyDefinition mDefinition;

	/** The property value */
	private final T mValue;

	/** The property index */
	private final int mIndex;

	/**
	 * Create an instance of this class for a not indexed property.
	 * 
	 * @param pDefinition the property definition.
	 * @param pValue the value.
	 * @throws IllegalArgumentException if the property definition
	 *         is indexed.
	 * @throws IllegalArgumentException if the type of the property
	 *         definition does not matches the {@code pValue} argument.
	 */
	GenericProperty(PropertyDefinition pDefinition, T pValue) {
		// This passes NO_INDEX (-1), so it fails for an indexed definition.
		this(pDefinition, pValue, NO_INDEX);
	}

	/**
	 * Create an instance of this class.
	 * 
	 * @param pDefinition the property definition.
	 * @param pValue the value.
	 * @param pIndex the index (or -1 on no index).
	 * @throws IllegalArgumentException if the presence of an index does
	 *         not match whether the property definition is indexed.
	 * @throws IllegalArgumentException if the type of the property
	 *         definition does not matches the {@code pValue} argument.
	 */
	GenericProperty(PropertyDefinition pDefinition, T pValue, int pIndex) {
		Assert.notNull(pDefinition, "The property definition may not be null.");
		Assert.notNull(pValue, "The property value may not be null.");
		// An indexed definition needs any index other than -1, including other negative values. A
		// non-indexed one needs exactly -1.
		Assert.isTrue((pIndex != NO_INDEX) == pDefinition.isIndexed(),
				"The property %s is not indexed.", pDefinition.getId());
		mDefinition = pDefinition;
		mIndex = pIndex;
		// This must run after mDefinition is assigned, because the check reads the definition's
		// type.
		assertValueIsValid(pValue);
		// A plain Date is copied by its millisecond time and an array is cloned, so later changes
		// to the caller's value do not reach this property. A FinalDate is stored as given.
		if (pValue instanceof Date && !(pValue instanceof FinalDate)) {
			mValue = (T) new FinalDate(((Date) pValue).getTime());
		} else if (pValue instanceof Object[]) {
			mValue = (T) ((Object[]) pValue).clone();
		} else {
			mValue = pValue; 
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getId() {
		return mDefinition.getId();
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return mDefinition.getName();
	}

	/** {@inheritDoc} */
	@Override
	public Type getType() {
		return mDefinition.getType();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isIndexed() {
		return mDefinition.isIndexed();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isWritable() {
		return mDefinition.isWritable();
	}

	/** {@inheritDoc} */
	@Override
	public int getIndex() {
		return mIndex;
	}

	/** {@inheritDoc} */
	@Override
	public T getValue() {
		return mValue instanceof Object[] ? (T) ((Object[]) mValue).clone() : mValue;
	}

	/** {@inheritDoc} */
	@Override
	public int getInt() {
		checkProperty(Type.INTEGER);
		return ((Integer) mValue).intValue();
	}

	/** {@inheritDoc} */
	@Override
	public long getLong() {
		checkProperty(Type.LONG);
		return ((Long) mValue).longValue();
	}

	/** {@inheritDoc} */
	@Override
	public double getDouble() {
		checkProperty(Type.DOUBLE);
		return ((Double) mValue).doubleValue();
	}

	/** {@inheritDoc} */
	@Override
	public boolean getBoolean() {
		checkProperty(Type.BOOLEAN);
		return ((Boolean) mValue).booleanValue();
	}

	/** {@inheritDoc} */
	@Override
	public String getString() {
		checkProperty(Type.STRING);
		return (String) mValue;
	}

	/** {@inheritDoc} */
	@Override
	public Date getDate() {
		checkProperty(Type.DATE);
		return (Date) mValue;
	}

	/** {@inheritDoc} */
	@Override
	public Object[] getArray() {
		checkProperty(Type.ARRAY);
		return ((Object[]) mValue).clone();
	}
	
	/**
	 * Check if the access to this property is allowed.
	 * <p>This method is called by all {@code getXxx()} methods that
	 * are compatible with an internal value instead by the main 
	 * {@link #getValue()} method.
	 * 
	 * @param pType the type
	 * @throws IllegalStateException if this property does not match
	 * 				the type.
	 */
	protected void checkProperty(Type pType) {
		// The definition type must match exactly, with no widening. For example, getLong on an
		// INTEGER property throws IllegalStateException.
		Assert.state(mDefinition.getType() == pType, "This property cannot be accessed.");
	}
	
	/**
	 * Assert that the value is valid with regard 
	 * to the property definition.
	 * 
	 * @param pValue the value.
	 */
	protected void assertValueIsValid(T pValue) {
		boolean typeMismatch;
		// The value is already known to be non-null, so the getClass calls in the messages cannot
		// fail. The default branch is reached only if a constant is added to Type without a case
		// here.
		switch (mDefinition.getType()) {
		case INTEGER :
			typeMismatch = !(pValue instanceof Integer);
			break;
		case LONG :
			typeMismatch = !(pValue instanceof Long);
			break;
		case DOUBLE :
			typeMismatch = !(pValue instanceof Double);
			break;
		case BOOLEAN :
			typeMismatch = !(pValue instanceof Boolean);
			break;
		case STRING :
			typeMismatch = !(pValue instanceof String);
			break;
		case DATE :
			typeMismatch = !(pValue instanceof Date);
			break;
		case ARRAY :
			// Arrays of any reference type pass, e.g. String[], because arrays are covariant.
			// Primitive arrays such as int[] fail.
			typeMismatch = !(pValue instanceof Object[]);
			break;
		default :
			throw new IllegalArgumentException("Unsupported type: " + pValue.getClass());
		}
		if (typeMismatch) {
			throw new IllegalArgumentException("Type mismatch: "
					+ pValue.getClass() + " instead of "
					+ mDefinition.getType());
		}
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation returns the property definition.
	 */
	@Override
	public PropertyDefinition getPropertyDefinition() {
		return mDefinition;
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Two properties are equals if the property definition
	 * and index are equals.
	 */
	@Override
	public boolean equals(Object pObj) {
		if (this == pObj) {
			return true;
		}
		if (!(pObj instanceof Property)) {
			return false;
		}
		Property<?> that = (Property<?>) pObj;
		// The value is ignored. Two properties with equal definitions and the same index are equal
		// even with different values, so a Set keeps one per id and index.
		return (mIndex == that.getIndex()) && mDefinition.equals(that.getPropertyDefinition());
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * The hash code is based on the property definition and index.
	 */
	@Override
	public int hashCode() {
		int result = mDefinition.hashCode();
		// For example, a definition hash of 10 and index 2 give 31*10+2 = 312. A non-indexed
		// property adds -1.
		result = 31 * result + mIndex;
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * The string representation contains the property identifier,
	 * the index and the value.
	 */
	@Override
	public String toString() {
		return "Property(id=" + getId() + ",index=" + getIndex() + ",value=" +
				Objects.toString(getValue()) + ")";
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(GenericProperty<T> pO) {
		int c = this.getId().compareTo(pO.getId());
		// This orders by id, then by index, so a non-indexed entry (-1) sorts before index 0.
		return (c == 0) ? this.getIndex() - pO.getIndex() : c;
	}

}
