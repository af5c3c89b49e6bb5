/*
 * Maps one int input value to one int output value.
 */
package com.garberex.dicom.lut;

public interface LookupTable {

	public int lookup(int inputValue);
}
