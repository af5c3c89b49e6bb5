package com.garberex.tool;

import java.io.ByteArrayOutputStream;

/**
 * ByteArrayOutputStream whose underlying byte array can be read directly.
 */
public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
	
	/* (non-Javadoc)
	 * @see java.io.ByteArrayOutputStream#toByteArray()
	 */
	public byte[] toByteArray() {
		// return a direct reference to the underlying byte-array
		return buf;
	}
}
