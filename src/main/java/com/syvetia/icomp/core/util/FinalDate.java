/*
 * A Date whose setters all throw UnsupportedOperationException, so its value is fixed at
 * construction. It can be built from the current time, from epoch milliseconds or from text in
 * DATE_FORMAT. Parsing uses one SimpleDateFormat per thread.
 */
package com.syvetia.icomp.core.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A final date class with an immutable date.
 */

public class FinalDate extends Date {
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	
	/**
	 * SimpleDateFormat keeps mutable state, so each thread gets its own instance instead of
	 * sharing one.
	 */
	public static final ThreadLocal<DateFormat> DATE = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			return new SimpleDateFormat(DATE_FORMAT);
		}
	};
	
	public FinalDate() {
	}

	public FinalDate(long pDate) {
		super(pDate);
	}

	public FinalDate(final String pDate) throws ParseException {
		// Throws ParseException for text that does not fit DATE_FORMAT; the time zone is the
		// formatter's default.
		super(DATE.get().parse(pDate).getTime());
	}
	
	@Override
	public void setDate(int pDate) {
		throw new UnsupportedOperationException("Date is immutable.");
	}
	
	@Override
	public void setHours(int pHours) {
		throw new UnsupportedOperationException("Date is immutable.");
	}
	
	@Override
	public void setMinutes(int pMinutes) {
		throw new UnsupportedOperationException("Date is immutable.");
	}
	
	@Override
	public void setMonth(int pMonth) {
		throw new UnsupportedOperationException("Date is immutable.");
	}
	
	@Override
	public void setSeconds(int pSeconds) {
		throw new UnsupportedOperationException("Date is immutable.");
	}
	
	@Override
	public void setTime(long pTime) {
		throw new UnsupportedOperationException("Date is immutable.");
	}
	
	@Override
	public void setYear(int pYear) {
		throw new UnsupportedOperationException("Date is immutable.");
	}
}
