package com.garberex.dicom;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A DICOM date (VR DA).
 */
public class DDate {

	private String value;
	private Date date;

	/**
	 * @param s a date "yyyymmdd"
	 * @throws NumberFormatException if s is not a valid date
	 */
	public DDate(String s) {
		if (!s.matches("\\d{8}"))
			throw new NumberFormatException("not a date yyyymmdd: " + s);
		Calendar calendar = new GregorianCalendar();
		calendar.clear();
		calendar.setLenient(false);
		calendar.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1,
				Integer.parseInt(s.substring(6, 8)));
		try {
			date = calendar.getTime();
		} catch (IllegalArgumentException e) {
			throw new NumberFormatException("not a date yyyymmdd: " + s);
		}
		value = s;
	}

	/** @return "yyyymmdd" */
	public String toDICOMString() {
		return value;
	}

	public String toString(DateFormat format) {
		return format.format(date);
	}

	public String toString() {
		return value;
	}
}
