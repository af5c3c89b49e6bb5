package com.garberex.dicom;

/**
 * A range of DICOM dates, as used in queries; either end may be open.
 */
public class DDateRange {

	private DDate from;
	private DDate to;

	/**
	 * @param from the first date, or null
	 * @param to the last date, or null
	 */
	public DDateRange(DDate from, DDate to) {
		this.from = from;
		this.to = to;
	}

	/** @return "from-to", an open end left empty */
	public String toDICOMString() {
		return (from == null ? "" : from.toDICOMString()) + "-" + (to == null ? "" : to.toDICOMString());
	}
}
