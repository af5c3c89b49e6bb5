package com.garberex.dicom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the values of data elements into their internal representation (see DataElement).
 */
class DicomInput extends DicomValueReader {

	private static final int CHUNK = 65536;

	DicomInput(InputStream in) {
		super(in);
	}

	/**
	 * Reads len bytes of values of the given VR: text is split at '\' (but ST, LT and UT), other
	 * binary data is one byte[] (OW in little endian order), numbers are one value each, OF is
	 * one float[].
	 */
	Vector readValue(int vr, int len) throws IOException {
		Vector values = new Vector();
		switch (vr) {
			case 1:
			case 3:
			case 5:
			case 19:
			case 20:
			case 21:
			case 23:
			case 26: {
				int size = (vr == 20) ? 8 : (vr == 3 || vr == 21 || vr == 23) ? 2 : 4;
				for (int i = 0; i < len / size; i++)
					values.addElement(readValue(vr));
				skipBytes(len % size);
				break;
			}
			case 29: {
				float[] floats = new float[len / 4];
				for (int i = 0; i < floats.length; i++)
					floats[i] = Float.intBitsToFloat(readInt32());
				skipBytes(len % 4);
				values.addElement(floats);
				break;
			}
			case 0:
			case 8:
			case 13:
			case 18:
			case 22:
			case 24:
			case 25:
			case 27: {
				byte[] b = readBytes(len);
				if (vr == 24 && getTransferSyntax() == 8195)
					ByteArrayTransform.apply(b);
				values.addElement(b);
				break;
			}
			default: {
				byte[] b = readBytes(len);
				int start = 0;
				for (int i = 0; i <= len; i++) {
					if (i == len || b[i] == '\\') {
						byte[] v = new byte[i - start];
						System.arraycopy(b, start, v, 0, v.length);
						values.addElement(vr == 16 && !Jdt.isDSAsString() ? dsToFloat(v) : v);
						start = i + 1;
					}
				}
			}
		}
		return values;
	}

	/** reads in chunks, so that a length beyond the end of the stream fails before it is allocated */
	private byte[] readBytes(int len) throws IOException {
		if (len <= CHUNK) {
			byte[] b = new byte[len];
			readFully(b);
			return b;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(CHUNK);
		byte[] chunk = new byte[CHUNK];
		for (int n = len; n > 0; n -= CHUNK) {
			int size = Math.min(n, CHUNK);
			if (size < CHUNK)
				chunk = new byte[size];
			readFully(chunk);
			out.write(chunk, 0, size);
		}
		return out.toByteArray();
	}

	private static Float dsToFloat(byte[] v) {
		int[] bounds = ValueBounds.getBounds(v, 16);
		return new Float(Jdt.getCharsetCoder().decode(v, bounds[0], bounds[1]));
	}
}
