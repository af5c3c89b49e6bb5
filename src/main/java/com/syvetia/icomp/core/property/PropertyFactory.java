package com.syvetia.icomp.core.property;

/**
 * Factory for creating {@link Property} instances.
 * 
 * <p>The property definition can contains a type according to the
 * available implementations.
 */
public interface PropertyFactory {
		
	/**
	 * Create the property with an undefined index.
	 * 
	 * @param pDefinition the property definition.
	 * @param pValue the value.
	 * @return the property.
	 * @throws IllegalArgumentException if the property definition is indexed.
	 * @throws IllegalArgumentException if the type of the property definition does not matches the {@code pValue} argument.
	 */
	<T> Property<T> createProperty(PropertyDefinition pDefinition, T pValue);
	
	/**
	 * Create the property.
	 * 
	 * @param pDefinition the property definition.
	 * @param pValue the value.
	 * @param pIndex the index.
	 * @return the property.
	 * @throws IllegalArgumentException if the presence of an index does not match whether the property definition is indexed.
	 * @throws IllegalArgumentException if the type of the property definition does not matches the {@code pValue} argument.
	 */
	<T> Property<T> createProperty(PropertyDefinition pDefinition, T pValue, int pIndex);
	
}
