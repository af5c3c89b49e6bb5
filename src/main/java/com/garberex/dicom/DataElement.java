package com.garberex.dicom;

import com.garberex.dicom.charset.DicomCharset;

import java.math.BigDecimal;

/**
 * A data element is a &lt;tag&gt;/&lt;value&gt; pair of a DicomObject. It holds one or
 * more values, whose internal representation depends on the value representation
 * (VR) of the element. The typed get/set/add methods convert between that internal
 * representation and the Java types, and throw a DicomException when the VR does
 * not allow the conversion.
 */
public class DataElement extends TagValue {
	
    // Some data for checking input in the int-valued set-methods of the Element class
	
	private static final long MAX_UINT32 = 4294967295L;
	/**
	 * Together with MAX_UINT32 (2^32 - 1), this gives the unsigned 32-bit range. All bounds are
	 * inclusive and compared as long in checkRange.
	 */
	private static final long MIN_UINT32 = 0L;
	
	/**
	 * The IS bounds equal the Java int range, so only values arriving as Long can fall outside
	 * them.
	 */
	private static final int MAX_IS_VALUE = 2147483647;
	private static final int MIN_IS_VALUE = -2147483648;
    
	/**
	 * The SL bounds are also the int range, although SL values are stored as Long.
	 */
	private static final int MAX_SL_VALUE = 2147483647; 
	private static final int MIN_SL_VALUE = -2147483648;

	/**
	 * SS is the signed 16-bit range.
	 */
	private static final int MAX_SS_VALUE = 32767;
	private static final int MIN_SS_VALUE = -32768;

	/**
	 * US is the unsigned 16-bit range, so any non-negative Short always fits.
	 */
	private static final int MAX_US_VALUE = 65535;
	private static final int MIN_US_VALUE = 0;
	
	/**
	 * Used in getString for the text VRs that are not decoded with the enclosing DicomObject's
	 * charsets.
	 */
	private static final DicomCharset defaultCharsets[] = new DicomCharset[] { DicomCharset.DEFAULT };
		
	public int getGroup() {
		return super.getGroup();
	}

	public int getElement() {
		return super.getElement();
	}

	public int getTag() {
		// Resolves the group/element pair through the data dictionary rather than combining the
		// two numbers directly.
		return DDict.lookupDDict(getGroup(), getElement());
	}

	/**
	 * Gets the number of values this data element is holding.
	 */
	public int size() {
		return super.size();
	}

	/**
	 * This is the most basic get method for data elements. It returns the value
	 * in its internal representation.
	 * @param index identifies the value number index, starting from 0
	 * @return the value at position (index)
	 */	
	public Object getValue(int index) {
		return val.elementAt(index);
	}

	/**
	 * @see #getValue(int)
	 */
	public Object getValue() {
		return getValue(0);
	}


	/**
	 * This is the most basic set method for data elements.
	 * @param obj object value
	 * @param index the value number index, starting from 0. If this equals the
     *              total value count, then it is added rather than set.
	 * @see DataElement
	 */	
	void setValue(Object obj, int index) {
        // An index equal to size() appends, so setX(v, size()) behaves like addX(v). Any other
        // index is passed to val.set unchanged.
        if (index == val.size())
            addValue(obj);
        else 
    		val.set(index, obj);
	}
    
    
	/**
     * Add a value to this data element.
	 * @param obj object value
	 * @see DataElement
	 */	
	void addValue(Object obj) {
		val.add(obj);
	}

	/**
	 * Gets the value representation.
	 * @return the value representation of this data element
	 */
	public int getVR() {
		return dcm_type;
	}


	/**
	 * Returns the data length of this data element.
	 * 
	 * @return the data length of this data element. 
	 */
	public int getValueLength() {
		return dataLen;
	}

	/**
	 * Clears all values in a data element. The data element is empty then. 
	 *   
	 */
	public void clear() {
		val.clear();
	}

	/** 
	 * Removes a value in the table. 
	 * The following values will be shifted.
	 * @param index is the position to be deleted
	 * @return the object that was deleted
	 */
	public Object removeValue(int index) {
		// Later values move down by one, so their indices shift.
		return val.remove(index);
	}
	
	/**
	 * Gets the value at position (index) as a String value.
	 * If the value of the data element consists out of a single value, then you
	 * can use it as (index=0).
	 * @param index the value number index, starting from 0
	 * @return element value as a String, or null if the value cannot be interpreted.
     * @throws DicomException
	 * @see DataElement
	 */
	public String getString(int index) throws DicomException {
        return getString(index, true);
    }
    
    /**
     * Gets the value at position (idx) as a String value.
     * If mayClipFromRaw is set, text values are decoded only within the bounds
     * computed by ValueBounds; otherwise all bytes are decoded.
     * Binary values are shown as a shortened dump.
     */
    public String getString(int idx, boolean mayClipFromRaw) {
        
		switch (dcm_type) {
		    
            case 0 :
            case 8 :
			case 22 :
            case 24 : {
                byte[] valueBytes = (byte[])getValue(idx);
                String s = "";

                // Binary VRs are not decoded. At most 12 bytes are dumped in hex, separated by
                // backslashes, and "..." marks that more exist. A 20-byte value gives 12 hex bytes
                // followed by "...", and an empty array gives "".
                int lengthWithoutNoise = valueBytes.length; // only the first 12 bytes are shown
                if (lengthWithoutNoise > 12)
                    lengthWithoutNoise = 12;
                
                for (int i = 0; i < lengthWithoutNoise; i++) {
                    if (i != lengthWithoutNoise - 1) {
                        s = s + DumpUtils.toHexString(valueBytes[i]) + "\\";
                    }
                    else {
                        s = s + DumpUtils.toHexString(valueBytes[i]);
                    }
                }

                if (valueBytes.length > 12)
                    s += "...";
                    
    			return s;
			}

            case 1 :
            case 3 :
            case 19 :
            case 20 :
            case 21 :
            case 23 :
            case 26 :
                // Numeric values are held as Java number objects. A null entry yields null rather
                // than the text "null".
                return (getValue(idx) == null) ? null : getValue(idx).toString();

            case 2 : {
                byte[] b = (byte[]) (getValue(idx));
                // VR 2 is always clipped to the ValueBounds limits, whatever mayClipFromRaw says,
                // and it is decoded with the default charset only.
                int[] bounds = ValueBounds.getBounds(b, dcm_type);
                return Jdt.getCharsetCoder().decode(b, bounds[0], bounds[1], defaultCharsets);
            }

			case 4 :
			case 9 :
			case 11 :
			case 12 :
			case 15 :
			case 16 :
			case 17 :
			case 28 : {
                byte[] b = (byte[]) (getValue(idx));
                // With clipping off, every stored byte is decoded, including bytes outside the
                // limits ValueBounds would return.
                if (mayClipFromRaw) {
                    int[] bounds = ValueBounds.getBounds(b, dcm_type);
                    return Jdt.getCharsetCoder().decode(b, bounds[0], bounds[1], defaultCharsets);
                }
                return Jdt.getCharsetCoder().decode(b, 0, b.length, defaultCharsets);
            }

			case 5 : {
				ATValue v = (ATValue) getValue(idx);
				int group = v.getGroup();
				int element = v.getElement();				
				
				// Shown as "(group,element)", with each part rendered by DumpUtils.toHexString at
				// width 4.
				return "(" +
					DumpUtils.toHexString(group, 4) +  
                	"," +  
                	DumpUtils.toHexString(element, 4) + 
                	")";
			}

			case 6 :
			case 7 :
			case 13 :
			case 14 :
			case 18 :
			case 27 : {
                byte[] b = (byte[]) (getValue(idx));
                if (mayClipFromRaw) {
                    int[] bounds = ValueBounds.getBounds(b, dcm_type);
                    // These VRs are decoded with the charsets of the enclosing DicomObject, so dcm
                    // must be set. The text VRs above use defaultCharsets instead.
                    return Jdt.getCharsetCoder().decode(b, bounds[0], bounds[1], dcm.dicomCharsets());
                }
                return Jdt.getCharsetCoder().decode(b, 0, b.length, dcm.dicomCharsets());
            }

			case 29 : {
                float[] values = (float[]) getValue(idx);
                String s = "";

                // Each value of VR 29 is a whole float[], and only its first two entries are
                // printed: {1.0f, 2.5f, 3.0f} gives "1.0;2.5;...".
                int shownCount = values.length; // only the first 2 floats are shown
                if (shownCount > 2)
                    shownCount = 2;

                for (int i = 0; i < shownCount; i++) {
                    if (i != shownCount - 1)
                        s = s + values[i] + ";";
                    else
                        s = s + values[i];
                }

                if (values.length > 2)
                    s += ";...";

                return s;
            }
            
			// VRs without a case, such as 10 whose values are DicomObjects, yield null instead of
			// an exception.
			default : return null;
		}
	}

	/**
	 * Set the String value of this DataElement at the specified value position (value number)
     * (index) to be the String argument. 
	 * @param s char string
	 * @see DataElement
	 */	
	public void setString(String s, int index) throws DicomException {
		// Null is refused, so an empty value has to be given explicitly as "".
		if (s == null)
			throw new DicomException ("String argument in setString cannot be null. " + 
					"Use \"\" to insert an empty String");

		setValue(stringToValue(s), index);
	}

	/**
	 * Add a new value to this data element. The value will be added at the end of
     * the previous values (if that exist).
	 * @param s char string
	 * @see DataElement
	 */	
	public void addString(String s) throws DicomException {
		if (s == null)
			throw new DicomException ("String argument in addString cannot be null. " + 
					"Use \"\" to insert an empty String");

		addValue(stringToValue(s));
	}

    /**
     * See setString(String, int). This variant lets you set the charset to be used
     * for encoding the String.
     */
	public void setString(String s, int index, DicomCharset c) throws DicomException {
		
		if (s == null)
			throw new DicomException ("String argument in setString cannot be null. " + 
					"Use \"\" to insert an empty String");

		// The single charset replaces the DicomObject's charsets for this value only.
		setValue(stringToValue(s, new DicomCharset[] { c }), index);
	}
	public void addString(String s, DicomCharset c) throws DicomException {
		
		if (s == null)
			throw new DicomException ("String argument in setString cannot be null. " + 
					"Use \"\" to insert an empty String");

		addValue(stringToValue(s, new DicomCharset[] { c }));
	}
    
    /** Converts from String to type internally used by DataElement (see dcm_type) */
	private Object stringToValue(String s, DicomCharset[] cs) throws DicomException {
		switch (dcm_type) { 

            case 0 :
            case 8 :
			case 22 :
            case 24 : { 
				// String.getBytes() uses the platform default charset, so the stored bytes for
				// these binary VRs depend on the JVM's default.
				return s.getBytes();
			}
            case 1 :
            case 19 :
                // A parse failure surfaces as NumberFormatException, not DicomException. No range
                // check is applied on this path.
                return new Long(s);
            case 2 :
            case 4 :
            case 9 :
            case 12 :
            case 28 :
                return Jdt.getCharsetCoder().encode(s);
            case 3 :
            case 21 :
                return new Integer(s);
            case 6 :
            case 7 :
			case 13 :
			case 18 :
			case 27 : {
                // Only these VRs and 14 take the charsets; the others are encoded without them.
                return Jdt.getCharsetCoder().encode(s, cs);
			}
			case 11 :
                return Jdt.getCharsetCoder().encode(s);
			case 14 :
                return Jdt.getCharsetCoder().encode(s, cs);
			case 15 : 
                return Jdt.getCharsetCoder().encode(s);
			case 16 : 
                // The stored type of VR 16 depends on the global Jdt.isDSAsString switch: encoded
                // text when it is set, otherwise a Float.
                if (Jdt.isDSAsString()) return Jdt.getCharsetCoder().encode(s);
                else return new Float(s);
            case 17 : {
                // VR 17 must be empty or exactly 4 characters. "" is allowed so that an empty
                // value can be stored.
                if (s.length() != 0 && s.length() != 4)
                    throw new DicomException ("Type AS has to have 4 bytes fixed.");
                return Jdt.getCharsetCoder().encode(s);
            }
			case 20 : return new Double(s);
			case 23 : return new Short(s);
            case 26 : return new Float(s);
            default: throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element from java.lang.String");
		}
	}
    /** Converts from String using the charsets of the enclosing DicomObject. */
    private Object stringToValue(String s) throws DicomException {
        // Needs the enclosing DicomObject; its charsets apply to the VRs that accept charsets.
        return stringToValue(s, dcm.dicomCharsets());
    }
	/**
	 * Gets the binary Short value of the data element.
	 * @param index is the start position
	 * @return a Short, representing the value 
	 */
	public Short getShort(int index) throws DicomException {
		switch (getVR()) { 
            case 23 :
				return (Short) getValue(index);
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as java.lang.Short");
		}
	}
	/** 
	 * Sets the binary Short value of the data element.
	 *
	 * @param i represents the Short object to be inserted as the value
	 * @param index is the position to be inserted, (0 for first, etc.)
	 * @see DataElement
	 */
	public void setShort(Short i, int index) throws DicomException {
        // Null is accepted only for VR 15, where shortToValue stores it as an empty byte array.
        // For other VRs the conversion dereferences the argument, so null is refused here first.
        if (i == null && getVR() != 15) 
            throw new DicomException(
                "Short argument can only be null for data elements of VR IS");
		setValue(shortToValue(i), index);
	}
	/**
	 * Adds a binary Short object to the data element's sequence of objects. 
	 * @param i represents the short value to be inserted
	 * @see DataElement
	 */	
	public void addShort(Short i) throws DicomException {
        // Same null rule as setShort: only VR 15 accepts null.
        if (i == null && getVR() != 15) 
            throw new DicomException(
                "Short argument can only be null for data elements of VR IS");
		addValue(shortToValue(i));
	}
	
	/** Converts from java.lang.Short to type internally used by DataElement (see dcm_type) */
	private Object shortToValue(Short s) throws DicomException {
		switch (getVR()) {
			case 1 :
				// Only the lower bound can fail: a Short is at most 32767, well below 4294967295,
				// so only negative Shorts are rejected.
				checkRange(s.longValue(), MIN_UINT32, MAX_UINT32, getVR());
				return new Long(s.longValue());
			case 3 :
				// 32767 is below 65535, so only negative Shorts are rejected.
				checkRange(s.longValue(), MIN_US_VALUE, MAX_US_VALUE, getVR());
				return new Integer(s.intValue());
			case 15 : {
                // A null Short becomes an empty value (zero bytes). This test comes before
                // checkRange because longValue would otherwise be called on null.
                if (s == null) return new byte[0]; 
                // This check never fails for a Short, since the IS bounds are the full int range.
                // The value is stored as its decimal text, e.g. -5 becomes the bytes of "-5".
                checkRange(s.longValue(), MIN_IS_VALUE, MAX_IS_VALUE, getVR());
                return Jdt.getCharsetCoder().encode(s.toString());
            }
			case 19 :
				// No range check is needed: every Short fits in the signed 32-bit SL range.
				return new Long(s.longValue());
            case 23 : return s;
            default: throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as java.lang.Short");
		}
	}

	/**
	 * Gets the value of the data element as a java.lang.Integer.
	 * @param index is the start position
	 * @return an Integer, representing the Integer object
	 */
	public Integer getInteger(int index) throws DicomException {
		switch (getVR()) { 
			case 3 : return (Integer) getValue(index);
			case 15 : {                                                                                                       
                byte[] buffer = (byte[])getValue(index);
                int[] bounds = ValueBounds.getBounds(buffer, getVR());
                String s = Jdt.getCharsetCoder().decode(buffer, bounds[0], bounds[1]);
                
                // A leading "+" is removed before parsing, so "+42" reads as 42. Text that is not
                // a decimal integer throws NumberFormatException, not DicomException. An empty
                // value, as setInteger(null) stores it, reads back as null.
                if (s.length() == 0)
                    return null;
                if (s.startsWith("+"))
                    return Integer.valueOf(s.substring(1), 10);
                return Integer.valueOf(s, 10);
                
            }
			// intValue keeps the low 32 bits of the stored Long.
			case 19 : return new Integer(((Long) getValue(index)).intValue());
			case 23 : return new Integer(((Short) getValue(index)).intValue());
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as java.lang.Integer");
		}
	}

	/**
	 * Sets the value to an Integer.
	 *
	 * @param i is the java.lang.Integer argument
	 * @param index is the start position
	 * @see DataElement
	 */
	public void setInteger(Integer i, int index) throws DicomException {
        // Same null rule as setShort: null is allowed only for VR 15, stored as an empty value.
        if (i == null && getVR() != 15) 
            throw new DicomException(
                "Integer argument can only be null for data elements of VR IS");
		setValue(integerToValue(i), index);
	}
	/**
	 * Adds a java.lang.Integer object to the data element's sequence of objects. 
	 * @param i represents the Integer value to be inserted
	 */	
	public void addInteger(Integer i) throws DicomException {
        // Same null rule as setInteger.
        if (i == null && getVR() != 15) 
            throw new DicomException(
                "Integer argument can only be null for data elements of VR IS");
		addValue(integerToValue(i));
	}
	
	/** Converts from java.lang.Integer to type internally used by DataElement (see dcm_type) */
	private Object integerToValue(Integer in) throws DicomException {
		switch (getVR()) {
			case 1 :
				// Only negatives are rejected: any int is at most 2147483647, below 4294967295.
				checkRange(in.longValue(), MIN_UINT32, MAX_UINT32, getVR());
				return new Long(in.longValue());
			case 3 : 
				checkRange(in.longValue(), MIN_US_VALUE, MAX_US_VALUE, getVR());
				return in;
			case 15 : {
                if (in == null) return new byte[0];
                // The IS bounds equal the int range, so this check cannot fail for an Integer. It
                // only matters in longToValue.
                checkRange(in.longValue(), MIN_IS_VALUE, MAX_IS_VALUE, getVR());
				return Jdt.getCharsetCoder().encode(in.toString());
            }
			case 19 : 
				// Every Integer fits the SL range, so no check is done.
				return new Long(in.longValue());
			case 23 : 
				// The range is checked first so that shortValue cannot wrap: 40000 throws here
				// instead of being stored as -25536.
				checkRange(in.longValue(), MIN_SS_VALUE, MAX_SS_VALUE, getVR());
				return new Short(in.shortValue());
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as java.lang.Integer");
		}
	}

	/**
	 * Gets the value of the data element as a java.lang.Long.
	 * @param index is the start position
	 * @return a Long, representing the value
	 */
	public Long getLong(int index) throws DicomException {
		switch (getVR()) { 
			case 1 :
			case 19 : return (Long) getValue(index);
			case 3 : return new Long(((Integer) getValue(index)).intValue());
			case 15 : {
                byte[] buffer = (byte[])getValue(index);
                int[] bounds = ValueBounds.getBounds(buffer, getVR());
                // Decoded within the ValueBounds limits, then parsed as base-10 text; an empty
                // value reads back as null.
                String s = Jdt.getCharsetCoder().decode(buffer, bounds[0], bounds[1]);
                return s.length() == 0 ? null : Long.valueOf(s, 10);
            }
			// intValue keeps the sign of the Short before widening, so -1 stays -1.
			case 23 : return new Long(((Short) getValue(index)).intValue());
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as java.lang.Integer");
		}
	}

	/**
	 * Sets the value to an Long object.
	 * @param l is the java.lang.Long argument
	 * @param index is the start position
	 * @see DataElement
	 */
	public void setLong(Long l, int index) throws DicomException {
        // Same null rule as setShort: null is allowed only for VR 15, stored as an empty value.
        if (l == null && getVR() != 15) 
            throw new DicomException(
                "Long argument can only be null for data elements of VR IS");
		setValue(longToValue(l), index);
	}
	/**
	 * Adds a java.lang.Long object to the data element's sequence of objects. 
	 * @param l represents the Long value to be inserted
	 * @see DataElement
	 */	
	public void addLong(Long l) throws DicomException {
        // Same null rule as setLong.
        if (l == null && getVR() != 15) 
            throw new DicomException(
                "Long argument can only be null for data elements of VR IS");
		addValue(longToValue(l));
	}
	
	/** Converts from java.lang.Long to type internally used by DataElement (see dcm_type) */
	private Object longToValue(Long l) throws DicomException {
		switch (getVR()) {
			case 1 : 
				// The full unsigned 32-bit range 0..4294967295 is accepted and kept as a Long.
				checkRange(l.longValue(), MIN_UINT32, MAX_UINT32, getVR());
				return l;
			case 3 : 
				checkRange(l.longValue(), MIN_US_VALUE, MAX_US_VALUE, getVR());
				// The cast to int cannot change the value, because the check above limits it to
				// 0..65535.
				return new Integer((int)l.longValue());
			case 15 : {
                if (l == null) return new byte[0];
                // This check can fail here: 3000000000 is outside the int-sized IS range and is
                // rejected.
                checkRange(l.longValue(), MIN_IS_VALUE, MAX_IS_VALUE, getVR());
				return Jdt.getCharsetCoder().encode(l.toString());
            }
			case 19 : 
				// SL is stored as a Long but limited to the signed 32-bit range. For example,
				// 2147483648 is rejected.
				checkRange(l.longValue(), MIN_SL_VALUE, MAX_SL_VALUE, getVR());
				return l;
			case 23 : 
				checkRange(l.longValue(), MIN_SS_VALUE, MAX_SS_VALUE, getVR());
				// The range was checked above, so the cast cannot wrap.
				return new Short((short) l.longValue());
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as java.lang.Integer");
		}
	}

	/**
	 * Gets the DICOM Person value of the data element.
     * @param index value number index, starting from 0
	 * @return a Person object, representing the value 
	 */
	public Person getPersonName(int index) throws DicomException {
		switch (getVR()) { 
			case 14 : {
				// The PN text is decoded through getString, so clipping and the DicomObject's
				// charsets apply.
				return new Person(getString(index));
			}
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as a Person Object");
		}
	}
	/** 
	 * Sets the person name value of the data element.
	 *
	 * @param p the Person name object 
	 * @param index the value number which is to be overwritten
	 * @see DataElement
	 */
	public void setPersonName(Person p, int index) throws DicomException {
		setValue(personToValue(p), index);
	}
    /**
     * See setPersonName(Person, int). The charset parameters are not used;
     * the value is encoded with the first charset of the enclosing DicomObject.
     */
    public void setPersonName(Person p, int index, 
        DicomCharset alphabeticCharset, DicomCharset ideographicCharset, DicomCharset phoneticCharset)
        throws DicomException {
        setValue(personToValue(p), index);
    }
    /**
     * Add a PN value to this data element.
     * @param p the person object to be added
     * @see DataElement
     */	
    public void addPersonName(Person p) throws DicomException {
        addValue(personToValue(p));
    }
    /** See addPersonName(Person). This variant encodes with the given charsets. */
    public void addPersonName(Person p, 
        DicomCharset alphabeticCharset, DicomCharset ideographicCharset, DicomCharset phoneticCharset)
        throws DicomException {
        addValue(personToValue(p, alphabeticCharset, ideographicCharset, phoneticCharset));
    }
	/** Converts from Person to type internally used by DataElement (see dcm_type) */
    private Object personToValue(Person p) throws DicomException {
        // All three component groups use the first charset of the DicomObject, so its charset
        // array must not be empty.
        DicomCharset dc = dcm.dicomCharsets()[0];
        return personToValue(p, dc, dc, dc);
    }
	/** Converts from Person to type internally used by DataElement (see dcm_type). */
	private Object personToValue(Person p, 
        DicomCharset alphabeticCharset, DicomCharset ideographicCharset, DicomCharset phoneticCharset)
        throws DicomException {
		switch (getVR()) {
			// Only VR 14 holds person names. The charsets are passed to Person.encode in
			// alphabetic, ideographic, phonetic order.
			case 14 : return p.encode(alphabeticCharset, ideographicCharset, phoneticCharset);
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as a Person Object");
		}
	}

	/**
	 * Gets the value of the data element as an array of bytes, as stored internally.
	 * @param index identifies the value number, starting with 0
	 * @return an array of bytes
	 */
	public byte[] getBytes(int index) throws DicomException {
		switch (getVR()) { 
			case 0 :
			case 2 :
			case 4 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
			case 11 :
			case 12 :
			case 13 :
			case 14 :
			case 15 :
			case 16 :
			case 17 :
			case 22 :
			case 24 :
			case 27 :
			// The stored array itself is returned, so changes to it change the element's value.
			case 28 : return (byte[]) getValue(index);
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as byte array");
		}
	}
	
	/**
	 * Sets the bytes of the data element by replacing one of the values.
	 * @param b the bytes
	 * @param i the value index that is to be overwritten
	 * @see DataElement
	 */
	public void setBytes(byte[] b, int i) throws DicomException {
		if (b == null) throw new DicomException ("byte array argument cannot be null.");
		setValue(fromBytes(b), i);
	}
	/**
	 * Adds bytes to the data element's sequence of values. 
	 * @param b represents the byte args to be inserted
	 * @see DataElement
	 */	
	public void addBytes(byte[] b) throws DicomException {
        if (b == null) throw new DicomException ("byte array argument cannot be null.");
		addValue(fromBytes(b));
	}
	
	/** Converts from byte[] to type internally used by DataElement (see dcm_type) */
	public Object fromBytes(byte[] b) throws DicomException {
		switch (getVR()) {
			case 0 :
			case 2 :
			case 4 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
			case 11 :
			case 12 :
			case 13 :
			case 14 :
			case 15 :
			case 16 :
			case 17 :
			case 22 :
			case 24 :
			case 27 :
			// The caller's array is stored as given, without copying. This list of VRs must stay
			// in step with getBytes.
			case 28 : return b;
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as byte array");
		}
	}
	
	/**
	 * Gets the value of the data element as a java.lang.Float.
	 * @param index value number index, starting from 0
	 * @return an Float, representing the data as a Float
	 */
	public Float getFloat(int index) throws DicomException {
		switch (getVR()) { 
			case 26 : return (Float) getValue(index);
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as java.lang.Float");
		}
	}
	/** 
	 * Sets the value of the data element as a java.lang.Float.
	 *
     * @param index value number index, starting from 0
	 * @param f the Float to be set to the data element instance
	 * @see DataElement
	 */
	public void setFloat(Float f, int index) throws DicomException {
        if (f == null) throw new DicomException ("Float argument cannot be null");
		setValue(fromFloat(f), index);
	}
    /** Same as setFloat (Float, int), but adds the value. */ 
    public void addFloat(Float f) throws DicomException {
        if (f == null) throw new DicomException ("Float argument cannot be null");
        addValue(fromFloat(f));
    }
    	
	public Object fromFloat(Float f) throws DicomException {
		switch (getVR()) { 
			case 26: 
				return f;
			default: throw new DicomException("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as java.lang.Float");
		}
	}

	/**
	 * Gets the value of the data element as a java.lang.Double.
	 * @param index value number index, starting from 0
	 * @return a Double, representing the data as a Double
	 */
	public Double getDouble(int index) throws DicomException {
		switch (getVR()) { 
			case 20 : return (Double) getValue(index);
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as java.lang.Double");
		}
	}
	/** 
	 * Sets the value of the data element as a java.lang.Double.
	 *
     * @param index value number index, starting from 0
	 * @param f the Double to be set to the data element instance
	 * @see DataElement
	 */
	public void setDouble(Double f, int index) throws DicomException {
        if (f == null) throw new DicomException ("Double argument cannot be null");
		setValue(fromDouble(f), index);
	}
    /** Same as setDouble (Double, int), but adds the value. */ 
    public void addDouble(Double f) throws DicomException {
        if (f == null) throw new DicomException ("Double argument cannot be null");
        addValue(fromDouble(f));
    }
    /** See setDouble (Double, index). */  	
	public Object fromDouble(Double f) throws DicomException {
		switch (getVR()) { 
            case 20:
				return f;
			default: throw new DicomException("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as java.lang.Double");
		}
	}	
	
	/**
	 * Sets the values of the data element as a float[].
	 *
     * @param index value number index, starting from 0
	 * @param fa the float array to be set to the data element instance
	 * @see DataElement
	 */
	public void setFloats(float[] fa, int index) throws DicomException {
		if (fa == null) throw new DicomException ("float array argument cannot be null");
		setValue(fromFloats(fa), index);
	}
    /** Same as setFloats (float[], int), but adds the value. */ 
    public void addFloats(float[] fa) throws DicomException {
        if (fa == null) throw new DicomException ("float array argument cannot be null");
        addValue(fromFloats(fa));
    }
    	
	public Object fromFloats(float[] fa) throws DicomException {
		switch (getVR()) { 
            case 29:
				return fa;
			default: throw new DicomException("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as float array");
		}
	}
    
    /**
     * Gets the value of the data element as a float[].
     * @param index value number index, starting from 0
     */
	public float[] getFloats(int index) throws DicomException {
		switch (getVR()) { 
            case 29:
				return (float[]) getValue(index);
			default: throw new DicomException("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as float array");
		}
	}
	
	/**
	 * Gets the value of the data element as a DicomObject (a sequence item).
	 * @param index position for the DicomObject value to be returned
	 * @return a DicomObject object, representing the value 
	 */
	public DicomObject getSequenceItem(int index) throws DicomException {

		switch (getVR()) { 
			case 10: return (DicomObject) getValue(index);
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as a DicomObject");
		}
	}

	/** 
	 * Sets the value of the data element as a DicomObject.
	 *
	 * @param ds the dataset to be set (a nested dataset)
	 * @param index the value number which is to be overwritten
	 * @see DataElement
	 */
	public void setSequenceItem(DicomObject ds, int index) throws DicomException {
		setValue(fromDicomObject(ds), index);
	}
    /**
     * Add a new Sequence Item to this data element.
     * @param ds the DicomObject to be added as sequence item 
     * @see DataElement
     */	
    public void addSequenceItem(DicomObject ds) throws DicomException {
        addValue(fromDicomObject(ds));
    }
    	
	/** Converts from DicomObject to type internally used by DataElement (see dcm_type) */
	public Object fromDicomObject(DicomObject ds) throws DicomException {
		switch (getVR()) { 
			case 10: 
                // The item's parent is set to this element's DicomObject before setValue runs, so
                // the parent is changed even if storing the value then fails.
                ds.setParent(dcm);
                return ds;
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as DicomObject");
		}
	}
	
	/**
	 * Gets the value of the data element as a ATValue.
	 * @param index position for the ATValue value to be returned
	 * @return a ATValue object, representing the value 
	 */
	public ATValue getATValue(int index) throws DicomException {
		switch (getVR()) { 
			case 5: 
				return (ATValue) getValue(index);
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as a AttributeTag object");
		}
	}

	/**
	 * Sets the value of the data element as an ATValue.
	 *
     * @param index value number index, starting from 0
	 * @param iv the ATValue value (carries group and element of the referenced
     *           Dicom tag)
	 * @see DataElement
	 */
	public void setATValue(ATValue iv, int index) throws DicomException {
		if (iv == null) throw new DicomException ("ATValue argument cannot be null");
		setValue(fromATValue(iv), index);
	}
    /** Same as setATValue (ATValue, int), but adds the value. */ 
    public void addATValue(ATValue iv) throws DicomException {
        if (iv == null) throw new DicomException ("ATValue argument cannot be null");
        addValue(fromATValue(iv));
    }	
	public Object fromATValue(ATValue iv) throws DicomException {
		switch (getVR()) { 
			case 5: 
				return iv;
			default : throw new DicomException ("unable to represent " + 
					DDict.getTypeName(getVR()) + " data element as ATValue");
		}
	}
    
	/**
	 * @return returns a BigDecimal represented in the data element object, or null if there's no
     *         value set.
	 */
	public BigDecimal getBigDecimal(int index) throws DicomException {

		switch (getVR()) { 
            case 16 : {
                byte[] buffer = (byte[]) getValue(index);
                // A null or empty value reads back as null. This matches what bigDecimalToValue
                // stores for a null argument.
                if (buffer == null || 
                    buffer.length == 0) 
                    return null;
                int[] bounds = ValueBounds.getBounds(buffer, 16);
                String s = Jdt.getCharsetCoder().decode(buffer, bounds[0], bounds[1]);
                return new BigDecimal(s);
            }
            default : 
                throw new DicomException ("unable to represent " + 
                    DDict.getTypeName(getVR()) + " data element as a java.math.BigDecimal object");
        }
    }

    /**
     * @param index the value number index, starting from 0
     * @param dn the value, or null for an empty value
     */
    public void setBigDecimal(BigDecimal dn, int index) throws DicomException {
        setValue(bigDecimalToValue(dn), index);
    }
    /** Same as setBigDecimal (BigDecimal, int), but adds the value. */ 
    public void addBigDecimal(BigDecimal dn) throws DicomException {
        addValue(bigDecimalToValue(dn));
    }
    private Object bigDecimalToValue(BigDecimal bd) throws DicomException {
		switch (getVR()) { 
            case 16 : {
                // A null BigDecimal becomes an empty value. Non-null values are written with
                // BigDecimal.toString, which may use exponent form: 0.00000001 is stored as
                // "1E-8".
                if (bd == null) return new byte[0]; 
                return Jdt.getCharsetCoder().encode(bd.toString());
            }
            default : 
                throw new DicomException ("unable to represent " + 
                    DDict.getTypeName(getVR()) + " data element as java.math.BigDecimal object");
        }
    }

    /**
     * Function that throws an exception if a value is outside the supplied range.
     * Used by the int-valued set methods.
     * @param value the value to be checked 
     * @param min the minimum value in the range
     * @param max the maximum value in the range
     * @param type the VR whose range is checked, used in the message
     * @exception DicomException if the value is outside the range
     */
    private void checkRange (long value, long min, long max, int type) throws DicomException {
        // Both bounds are inclusive: checkRange(65535, 0, 65535, ...) passes, while 65536 throws.
        if (value < min || value > max) {
            throw new DicomException(
                    "unable to store "+ value + " as " + DDict.getTypeName(type) 
                    + ": value out of bound (" + min + "," + max + ")");
        }
    }
}
