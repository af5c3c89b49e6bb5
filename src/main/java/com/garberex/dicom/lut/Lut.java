/*
 * A base class for lookup tables read from a DicomObject. The constructor reads three descriptor
 * values, which are the entry count, the first input value and the bits per entry, then fills
 * values from the data element. Subclasses pass in the two tags, and lookup clamps inputs to the
 * table's range.
 */
package com.garberex.dicom.lut;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

public abstract class Lut implements LookupTable {

	private int entryCount;

	private int firstInputValue;

	private int bitsPerEntry;

	private int[] values;

	protected Lut(LutRepresentation representation,
			DicomObject dicomObject, int descriptorTag, int dataTag) throws DicomException {
		// A null representation is treated as unsigned.
		if (representation == null) {
			representation = LutRepresentation.UNSIGNED_INTEGER;
		}
		if (dicomObject.get(descriptorTag) == null || dicomObject.get(dataTag) == null) {
			throw new DicomException("no lut descriptor or data found");
		}
		entryCount = dicomObject.getI(descriptorTag, 0);
		firstInputValue = LutUtil
				.applyRepresentation(dicomObject.getI(descriptorTag, 1), representation);
		bitsPerEntry = dicomObject.getI(descriptorTag, 2);
		// an entry count of 0 in the descriptor stands for 65536 entries
		if (entryCount == 0) {
			entryCount = 65536;
		}
		// Checked after the 0 substitution, so only negative counts or counts above 65536 reach
		// here.
		if (entryCount < 0 || entryCount > 65536) {
			throw new DicomException("invalid lut entry count: " + entryCount);
		}

		// With type code 24 the data is read as raw bytes, two per entry. The length check
		// guarantees 2 * entryCount bytes; otherwise each entry is read by index.
		if (DDict.getTypeCode(dataTag) == 24) {
			byte bytes[] = (byte[]) dicomObject.get(dataTag);
			if (bytes.length / 2 < entryCount) {
				throw new DicomException("lut data too short for " + entryCount + " entries");
			}
			values = new int[entryCount];
			for (int i = 0; i < values.length; i++) {
				values[i] = LutUtil.combineBytes(bytes[2 * i], bytes[2 * i + 1]);
			}
		} else {
			values = new int[entryCount];
			for (int i = 0; i < values.length; i++) {
				values[i] = dicomObject.getI(dataTag, i);
			}
		}
	}

	public int getEntryCount() {
		return entryCount;
	}

	public int getFirstInputValue() {
		return firstInputValue;
	}

	public int getBitsPerEntry() {
		return bitsPerEntry;
	}

	/**
	 * Returns the internal array itself, so callers can change the table.
	 */
	public int[] getValues() {
		return values;
	}

	/**
	 * Example: first input 100, 256 entries. Inputs 50 and 100 give values[0], 200 gives
	 * values[100], and 400 (at least 356) gives values[255].
	 */
	public final int lookup(int inputValue) {
		if (inputValue <= firstInputValue) {
			return values[0];
		}
		if (inputValue >= (firstInputValue + entryCount)) {
			return values[entryCount - 1];
		} else {
			return values[inputValue - firstInputValue];
		}
	}
}
