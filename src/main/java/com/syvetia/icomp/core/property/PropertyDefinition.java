package com.syvetia.icomp.core.property;

/**
 * A PropertyDefinition can contains the meta-information about a property.
 * The meta-informations contains an id and a type. 
 * Several predefined types are defined :
 * <p>
 * <ul>
 * 	<li>Number : {@code int}</li>
 * 	<li>Number : {@code long}</li>
 * 	<li>Number : {@code double}</li>
 * 	<li>Boolean : {@code boolean}</li>
 * 	<li>String : {@code String}</li>
 * 	<li>Date : {@code Date}</li>
 * 	<li>Array : {@code Object[]}</li>
 * </ul>
 * <p>
 * If the property definition is not indexed, the index passed when
 * creating a property must be -1.<br>
 * 
 * @see Property
 * 
 */
public interface PropertyDefinition {
    
    /** 
     * The type of a property.
     * 
     */
    enum Type {
        /** This property type contains a value like {@code Integer} */
        INTEGER,

        /** This property type contains a value like {@code Long} */
        LONG,

        /** This property type contains a value like {@code Double} */
        DOUBLE,

        /** This property type contains a value like {@code Boolean} */
        BOOLEAN,

        /** This property type contains a value like {@code String} */
        STRING,

        /** This property type contains a value like {@code Date} */
        DATE,

        /** This property type contains a value like {@code Object[]} */
        ARRAY, ;
    }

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
     * @return <code>true</code> if the property is indexed or <code>false</code> is it is not indexed
     */
	boolean isIndexed();
    
    /**
     * {@code true} if the property is writable
     * 
     * @return <code>true</code> if the property is writable or <code>false</code> is it is not writable
     */
	boolean isWritable();

	/**
	 * Create a property using this property definition.
	 * 
	 * @param pValue the value.
	 * @return the property.
	 * @throws IllegalArgumentException if this property definition is indexed.
	 * @throws IllegalArgumentException if the type of the property definition does not matches the {@code pValue} argument.
	 */
    <T> Property<T> createProperty(T pValue);
    
    /**
     * Create a property using this property definition.
     * 
     * @param pValue the value.
     * @param pIndex the index (or -1 for no index).
     * @return the property.
     * @throws IllegalArgumentException if the presence of an index does not match whether this property definition is indexed.
     * @throws IllegalArgumentException if the type of the property definition does not matches the {@code pValue} argument.
     */
    <T> Property<T> createProperty(T pValue, int pIndex);

	/**
	 * Create a property using this property definition.
	 * 
	 * @param pValue the value.
	 * @return the property.
	 * @throws IllegalArgumentException return if this property definition is not boolean
	 */
    Property<Boolean> createProperty(boolean pValue);

    /**
     * Create a property using this property definition.
     * 
     * @param pValue the value.
     * @param pIndex the index (or -1 for no index).
     * @return the property.
     * @throws IllegalArgumentException return if this property definition is not boolean
     */
    Property<Boolean> createProperty(boolean pValue, int pIndex);

	/**
	 * Create a property using this property definition.
	 * 
	 * @param pValue the value.
	 * @return the property.
	 * @throws IllegalArgumentException return if this property definition is not int
	 */
    Property<Integer> createProperty(int pValue);

	/**
	 * Create a property using this property definition.
	 * 
	 * @param pValue the value.
	 * @param pIndex the index (or -1 for no index).
	 * @return the property.
	 * @throws IllegalArgumentException return if this property definition is not int
	 */
    Property<Integer> createProperty(int pValue, int pIndex);

	/**
	 * Create a property using this property definition.
	 * 
	 * @param pValue the value.
	 * @return the property.
	 * @throws IllegalArgumentException return if this property definition is not long
	 */
    Property<Long> createProperty(long pValue);

    /**
     * Create a property using this property definition.
     * 
     * @param pValue the value.
     * @param pIndex the index (or -1 for no index).
     * @return the property.
     * @throws IllegalArgumentException return if this property definition is not long
     */
    Property<Long> createProperty(long pValue, int pIndex);

	/**
	 * Create a property using this property definition.
	 * 
	 * @param pValue the value.
	 * @return the property.
	 * @throws IllegalArgumentException return if this property definition is not double
	 */
    Property<Double> createProperty(double pValue);

    /**
     * Create a property using this property definition.
     * 
     * @param pValue the value.
     * @param pIndex the index (or -1 for no index).
     * @return the property.
     * @throws IllegalArgumentException return if this property definition is not double
     */
    Property<Double> createProperty(double pValue, int pIndex);

}
