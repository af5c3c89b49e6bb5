/*
 * Converts between arrays and separator-joined text for JavaBeans property editing. getAsText
 * turns each element into text with toString and joins the pieces with the separator. setAsText
 * splits the text, trims each piece, converts it with the subclass's toValue and stores a new
 * array. Subclasses supply only the element class and toValue.
 */
package com.syvetia.icomp.core.util;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.Array;

public abstract class AbstractArrayPropertyEditor extends PropertyEditorSupport {
	/**
	 * Element type handed to Array.newInstance, so double.class yields a double[] and Array.set
	 * unboxes each converted value.
	 */
	private final Class<?> mArrayClass;
	private final char mSeparator;
	
	protected AbstractArrayPropertyEditor(Class<?> pArrayClass, char pSeparator) {
		mArrayClass = pArrayClass;
		mSeparator = pSeparator;
	}
	
	protected AbstractArrayPropertyEditor(Class<?> pArrayClass) {
		this(pArrayClass, ',');
	}
	
	@SuppressWarnings("null")
	@Override
	public String getAsText() {
		Object array = getValue();
		if (array == null)
			return null;
		String[] text = new String[Array.getLength(array)];
		for (int i=0; i<text.length; i++)
			text[i] = toString(Array.get(array, i));
		return Strings.join(mSeparator, text);
	}
	
	@Override
	public void setAsText(String pText) {
		if (pText == null)
			setValue(null);
		else {
			String[] text = Strings.split(mSeparator, pText);
			Object value = Array.newInstance(mArrayClass, text.length);
			// Each piece is trimmed, so "1, 2" converts "1" and "2"; if toValue throws, setValue
			// is never reached and the previous value stays.
			for (int i=0; i<text.length; i++)
				Array.set(value, i, toValue(text[i].trim()));
			setValue(value);
		}
	}
	
	protected abstract Object toValue(String pText);
	
	protected String toString(Object pValue) {
		return pValue.toString();
	}
}
