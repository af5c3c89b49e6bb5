package com.garberex.dicom;

/**
 * An entry of the UID registry: the constant that stands for the UID in the toolkit, the UID,
 * its name and its type (1 SOP class, 2 well-known SOP instance, 3 transfer syntax, 4 meta SOP
 * class, 5 application context name).
 */
public class UIDEntry {

	private int constant;
	private String value;
	private String name;
	private int type;

	public UIDEntry(int constant, String value, String name, int type) {
		this.constant = constant;
		this.value = value;
		this.name = name;
		this.type = type;
	}

	public int getConstant() {
		return constant;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String toLongString() {
		return name + " (" + value + ")";
	}

	public String toString() {
		return value;
	}
}
