package com.garberex.dicom;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the primitive parts of DICOM data in the byte order of its transfer syntax (big endian
 * for 8195, little endian for all others).
 */
class DicomOutput extends OutputStream {

	private OutputStream out;
	private int transferSyntax = 8193;

	DicomOutput(OutputStream out) {
		this.out = out;
	}

	int getTransferSyntax() {
		return transferSyntax;
	}

	void setTransferSyntax(int transferSyntax) {
		this.transferSyntax = transferSyntax;
	}

	private void writeNumber(long v, int size) throws IOException {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++)
			b[transferSyntax == 8195 ? size - 1 - i : i] = (byte) (v >> (8 * i));
		out.write(b);
	}

	/** writes the low 16 bits */
	void writeShort(int v) throws IOException {
		writeNumber(v, 2);
	}

	void writeInt(int v) throws IOException {
		writeNumber(v, 4);
	}

	void writeInt32(int v) throws IOException {
		writeNumber(v, 4);
	}

	void writeInt64(long v) throws IOException {
		writeNumber(v, 8);
	}

	/** writes the characters as ASCII */
	void writeString(String s) throws IOException {
		out.write(s.getBytes("US-ASCII"));
	}

	public void write(int b) throws IOException {
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void flush() throws IOException {
		out.flush();
	}
}
