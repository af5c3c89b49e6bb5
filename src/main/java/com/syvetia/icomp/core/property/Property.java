package com.syvetia.icomp.core.property;

import com.syvetia.icomp.core.property.PropertyDefinition.Type;

import java.util.Date;

/**
 * A Property contained a value and can be an indexed value. A property is
 * identified by :
 * <ul>
 * <li>an id</li>
 * <li>an index (optional)</li>
 * </ul>
 * <p>
 * Each property contains:
 * <ul>
 * <li>an id</li>
 * <li>the type</li>
 * <li>a value</li>
 * </ul>
 * The type can be :
 * <ul>
 * <li>{@code Integer}</li>
 * <li>{@code Long}</li>
 * <li>{@code Double}</li>
 * <li>{@code Boolean}</li>
 * <li>{@code String}</li>
 * <li>{@code Date}</li>
 * <li>{@code Object[]}</li>
 * </ul>
 * To make easy the access to a property value, we append some access methods
 * {@code getXxx():Xxx}.<br> In fact we can get the value directly from the
 * property or by using a {@code Xxx}. <br> For example :
 * 
 * <pre>
 * Property p;
 * ...
 * double v1 = p.getDouble();
 * double v2 = ((Double) p.getValue()).doubleValue();
 * assert v1 == v2; // must be true
 * </pre>
 * 
 * <p>
 * To create a {@code Property} instance, the {@link PropertyDefinition} class
 * contains several {@code createProperty()} methods.
 * 
 * <p>
 * All implementations of this interface must be {@code immutable}.
 * 
 * @see PropertyDefinition
 * 
 */
public interface Property<T> {

	/** The constant for a {@code Property} that is not indexed */
	public static final int NO_INDEX = -1;

	/**
	 * Get the identifier of the property.
	 * 
	 * @return the identifier.
	 */
	String getId();

	/**
	 * Get the name contained in the identifier (id).
	 * 
	 * @return the name.
	 */
	String getName();

	/**
	 * Get the type of the property.
	 * 
	 * @return the type.
	 */
	Type getType();

	/**
	 * {@code true} if the property is indexed
	 * 
	 * @return <code>true</code> if the property is indexed or <code>false</code>
	 *         is it is not indexed
	 */
	boolean isIndexed();

	/**
	 * {@code true} if the property is writable
	 * 
	 * @return <code>true</code> if the property is writable or <code>false</code>
	 *         is it is not writable
	 */
	boolean isWritable();

	/**
	 * Get the index of the property.
	 * 
	 * @return -1 if the property is not indexed or the index is returned if
	 *         property is indexed
	 */
	int getIndex();

	/**
	 * Get the value of the property.
	 * 
	 * @return the value
	 */
	T getValue();

	/**
	 * Get the value of the property if the property is an {@code int} type.
	 * 
	 * @return the value
	 * @throws IllegalStateException if this type is not an {@code int} type.
	 */
	int getInt();

	/**
	 * Get the value of the property if the property is an {@code long} type.
	 * 
	 * @return the value
	 * @throws IllegalStateException if this type is not an {@code long} type.
	 */
	long getLong();

	/**
	 * Get the value of the property if the property is an {@code double} type.
	 * 
	 * @return the value
	 * @throws IllegalStateException if this type is not an {@code double} type.
	 */
	double getDouble();

	/**
	 * Get the value of the property if the property is a {@code boolean} type.
	 * 
	 * @return the value
	 * @throws IllegalStateException if this type is not a {@code boolean} type.
	 */
	boolean getBoolean();

	/**
	 * Get the value of the property if the property is a {@code String} type.
	 * 
	 * @return the value
	 * @throws IllegalStateException if this type is not a {@code String} type.
	 */
	String getString();

	/**
	 * Get the value of the property if the property is a {@code Date} type.
	 * 
	 * @return the value
	 * @throws IllegalStateException if this type is not a {@code Date} type.
	 */
	Date getDate();

	/**
	 * Get the value of the property if the property is an {@code Object[]} type.
	 * 
	 * @return the value
	 * @throws IllegalStateException if this type is not an {@code Object[]} type.
	 */
	Object[] getArray();
	
	/**
	 * Get the property definition of this property.
	 * 
	 * @return the property definition.
	 */
	PropertyDefinition getPropertyDefinition();

}
