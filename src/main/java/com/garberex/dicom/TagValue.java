package com.garberex.dicom;

import java.util.Vector;

/**
 * A tag with its values, held in the internal representation of its VR (see DataElement).
 */
public class TagValue {

	/** the DicomObject the element belongs to */
	DicomObject dcm;
	int group;
	int element;
	/** VR type code, see DDict */
	int dcm_type;
	/** value length as read, or as computed for writing */
	int dataLen;
	Vector val = new Vector();

	public int getGroup() {
		return group;
	}

	public int getElement() {
		return element;
	}

	/**
	 * Gets the number of values.
	 */
	public int size() {
		return val.size();
	}

	public Object getValue(int index) {
		return val.elementAt(index);
	}

	public Object getValue() {
		return getValue(0);
	}
}
