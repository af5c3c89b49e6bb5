package com.syvetia.icomp.core.property;

/**
 * Factory for creating {@link Property} instances.
 * 
 * <p>As values in {@code Property} can be of several different classes, 
 * we suggest by default a very generic class to store the values : {@link GenericProperty}. <br> 
 * But if we know the type of the {@code Property}, we'd suggest to make more efficiency ones. 
 */
public class GenericPropertyFactory implements PropertyFactory {
		
	/** {@inheritDoc} */
	@Override
	public <T> Property<T> createProperty(PropertyDefinition pDefinition, T pValue) {
		// All null, index and type checks happen in the GenericProperty constructor. Its
		// IllegalArgumentException propagates unchanged.
		return new GenericProperty<T>(pDefinition, pValue);
	}
	
	/** {@inheritDoc} */
	@Override
	public <T> Property<T> createProperty(PropertyDefinition pDefinition, T pValue, int pIndex) {
		return new GenericProperty<T>(pDefinition, pValue, pIndex);
	}
	
}
