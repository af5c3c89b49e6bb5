package com.garberex.dicom;

/**
 * A value of VR AT: the group and element of a tag.
 */
public class ATValue {

	private int group;
	private int element;

	public ATValue(int group, int element) {
		this.group = group;
		this.element = element;
	}

	public int getGroup() {
		return group;
	}

	public int getElement() {
		return element;
	}

	public String toString() {
		return DumpUtils.tagString(group, element);
	}
}
