/*
 * Array editor that yields an int[] from text such as "1, 2, 3"; Integer.valueOf throws
 * NumberFormatException on an invalid piece.
 */
package com.syvetia.icomp.core.util;

public class IntArrayPropertyEditor extends AbstractArrayPropertyEditor {
	public IntArrayPropertyEditor() {
		super(int.class);
	}

	@Override
	protected Object toValue(String pText) {
		return Integer.valueOf(pText);
	}
}
