/*
 * Array editor that yields a double[] from text such as "1.5, 2", parsing each piece with
 * Double.valueOf.
 */
package com.syvetia.icomp.core.util;

public class DoubleArrayPropertyEditor extends AbstractArrayPropertyEditor {
	public DoubleArrayPropertyEditor() {
		super(double.class);
	}

	@Override
	protected Object toValue(String pText) {
		return Double.valueOf(pText);
	}
}
