package com.garberex.dicom;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the primitive parts of DICOM data in the byte order of its transfer syntax (big endian
 * for 8195, little endian for all others). Bytes can be pushed back with unread, and mark/reset
 * work over any stream; the position counts the bytes consumed and goes back with both.
 */
class HeaderInput extends InputStream {

	private InputStream in;
	private int transferSyntax = 8193;
	private long position;

	/** pushed back bytes; the last one is read first */
	private byte[] back;
	private int backCount;

	/** bytes read since mark, -1 if there is no valid mark */
	private byte[] marked = new byte[0];
	private int markedCount = -1;

	HeaderInput(InputStream in) {
		this(in, 16);
	}

	HeaderInput(InputStream in, int lookAhead) {
		this.in = in;
		back = new byte[Math.max(lookAhead, 4)];
	}

	int getTransferSyntax() {
		return transferSyntax;
	}

	void setTransferSyntax(int transferSyntax) {
		this.transferSyntax = transferSyntax;
	}

	private boolean isBigEndian() {
		return transferSyntax == 8195;
	}

	/** the number of bytes consumed since the start */
	long getOffset() {
		return position;
	}

	long getPosition() {
		return position;
	}

	public int read() throws IOException {
		int b = backCount > 0 ? back[--backCount] & 0xFF : in.read();
		if (b >= 0) {
			position++;
			if (markedCount >= 0)
				record(new byte[] { (byte) b }, 0, 1);
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int n = 0;
		while (backCount > 0 && n < len)
			b[off + n++] = back[--backCount];
		if (n < len) {
			int r = in.read(b, off + n, len - n);
			if (r > 0)
				n += r;
			else if (n == 0)
				return -1;
		}
		position += n;
		if (markedCount >= 0)
			record(b, off, n);
		return n;
	}

	private void record(byte[] b, int off, int len) {
		if (markedCount + len > marked.length) {
			markedCount = -1;
			return;
		}
		System.arraycopy(b, off, marked, markedCount, len);
		markedCount += len;
	}

	public int available() throws IOException {
		return backCount + in.available();
	}

	public boolean markSupported() {
		return true;
	}

	public void mark(int readLimit) {
		marked = new byte[readLimit];
		markedCount = 0;
	}

	public void reset() throws IOException {
		if (markedCount < 0)
			throw new IOException("no valid mark");
		byte[] b = new byte[markedCount];
		System.arraycopy(marked, 0, b, 0, markedCount);
		unread(b);
	}

	/** pushes bytes back, so that b[0] is read next */
	void unread(byte[] b) {
		if (backCount + b.length > back.length) {
			byte[] grown = new byte[backCount + b.length + 16];
			System.arraycopy(back, 0, grown, 0, backCount);
			back = grown;
		}
		for (int i = b.length - 1; i >= 0; i--)
			back[backCount++] = b[i];
		position -= b.length;
		if (markedCount >= 0)
			markedCount = markedCount >= b.length ? markedCount - b.length : -1;
	}

	/** pushes back a 16-bit value read with readUnsignedShort */
	void unreadShort(int v) {
		if (isBigEndian())
			unread(new byte[] { (byte) (v >> 8), (byte) v });
		else
			unread(new byte[] { (byte) v, (byte) (v >> 8) });
	}

	void readFully(byte[] b) throws IOException {
		int n = 0;
		while (n < b.length) {
			int r = read(b, n, b.length - n);
			if (r < 0)
				throw new EOFException();
			n += r;
		}
	}

	void skipBytes(int n) throws IOException {
		byte[] b = new byte[Math.min(n, 8192)];
		while (n > 0) {
			int r = read(b, 0, Math.min(n, b.length));
			if (r < 0)
				throw new EOFException();
			n -= r;
		}
	}

	private long readNumber(int size) throws IOException {
		byte[] b = new byte[size];
		readFully(b);
		long v = 0;
		for (int i = 0; i < size; i++)
			v |= (long) (b[isBigEndian() ? size - 1 - i : i] & 0xFF) << (8 * i);
		return v;
	}

	int readUnsignedShort() throws IOException {
		return (int) readNumber(2);
	}

	int readUInt16() throws IOException {
		return (int) readNumber(2);
	}

	int readInt16() throws IOException {
		return (short) readNumber(2);
	}

	int readInt32() throws IOException {
		return (int) readNumber(4);
	}

	/** reads 32 bits, as readInt32 */
	int readInt() throws IOException {
		return readInt32();
	}

	long readInt64() throws IOException {
		return readNumber(8);
	}

	/** reads a signed 32-bit value */
	long readLongValue() throws IOException {
		return readInt32();
	}

	String readFixedString(int n) throws IOException {
		byte[] b = new byte[n];
		readFully(b);
		return new String(b, "ISO-8859-1");
	}

	String readString(int n) throws IOException {
		return readFixedString(n);
	}

	public void close() throws IOException {
		in.close();
	}
}
