/*
 * A view of a byte range inside a larger array that copies only when toArray needs a separate
 * array.
 */
package com.garberex.dicom.lut;

public class ByteSlice {

	byte[] data;
	int offset;
	int length;

	public ByteSlice(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	public byte[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	/**
	 * The index is relative to offset and is checked only against the bounds of the whole array,
	 * not length.
	 */
	public byte byteAt(int i) {
		return data[i + offset];
	}

	/**
	 * When the slice covers the whole array, it returns that same array, so changes show through.
	 */
	public byte[] toArray() {
		if (offset == 0 && length == data.length) {
			return data;
		}
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}
}
