package com.garberex.dicom;

/**
 * An entry of the data dictionary: tag, VR type code (see DDict.getTypeName), description and
 * value multiplicity.
 */
public class DDictEntry {

	private int group;
	private int element;
	private int type;
	private String description;
	private String vm;

	public DDictEntry(int group, int element, int type, String description, String vm) {
		this.group = group;
		this.element = element;
		this.type = type;
		this.description = description;
		this.vm = vm;
	}

	public int getGroup() {
		return group;
	}

	public int getElement() {
		return element;
	}

	public int getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}
}
