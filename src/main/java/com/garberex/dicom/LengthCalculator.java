package com.garberex.dicom;

import java.util.Enumeration;

/**
 * Computes the encoded lengths of data elements and sequence items for a transfer syntax and the
 * sequence and group length options of DicomWriter.
 */
class LengthCalculator {

	/**
	 * @return the length of the item encoded with a defined length, its 8-byte item header
	 *         included
	 */
	static int calculateLength(DicomObject item, int ts, int seqOpt, int grpOpt) {
		int len = 8;
		for (Enumeration e = item.enumerateVRs(ts, seqOpt, grpOpt); e.hasMoreElements();)
			len += elementLength((VRElement) e.nextElement(), ts, seqOpt, grpOpt);
		return len;
	}

	/**
	 * @return the value length that the element's header gets, -1 for an undefined length
	 */
	static int valueLength(VRElement el, int ts, int seqOpt, int grpOpt) {
		int n = el.size();
		if (n == 0)
			return 0;
		switch (el.dcm_type) {
			case 10: {
				if (el.isUndefinedSeqLength(seqOpt))
					return -1;
				int len = 0;
				for (int i = 0; i < n; i++)
					len += calculateLength((DicomObject) el.getValue(i), ts, seqOpt, grpOpt);
				return len;
			}
			case 0:
			case 8:
			case 22:
			case 24:
				return n > 1 ? -1 : even(((byte[]) el.getValue(0)).length);
			case 1:
			case 5:
			case 19:
			case 26:
				return 4 * n;
			case 3:
			case 21:
			case 23:
				return 2 * n;
			case 20:
				return 8 * n;
			case 29:
				return 4 * ((float[]) el.getValue(0)).length;
			case 13:
			case 18:
			case 27:
				return even(((byte[]) el.getValue(0)).length);
			default: {
				int len = n - 1;
				for (int i = 0; i < n; i++)
					len += ((byte[]) el.getValue(i)).length;
				return even(len);
			}
		}
	}

	/**
	 * @return the length of the element as written: header, value, items and delimiters; its
	 *         dataLen must hold the valueLength
	 */
	static int elementLength(VRElement el, int ts, int seqOpt, int grpOpt) {
		int len = 8;
		if (el.group == 2 || (ts != 8193 && ts != 8227)) {
			switch (el.dcm_type) {
				case 0:
				case 8:
				case 10:
				case 22:
				case 24:
				case 27:
				case 29:
					len = 12;
			}
		}
		if (el.dcm_type == 10 && el.isUndefinedSeqLength(seqOpt)) {
			for (int i = 0; i < el.size(); i++)
				len += calculateLength((DicomObject) el.getValue(i), ts, seqOpt, grpOpt) + 8;
			return len + 8;
		}
		if (el.dataLen == -1) {
			for (int i = 0; i < el.size(); i++)
				len += 8 + even(((byte[]) el.getValue(i)).length);
			return len + 8;
		}
		return len + el.dataLen;
	}

	private static int even(int len) {
		return len + len % 2;
	}
}
