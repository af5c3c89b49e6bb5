package com.garberex.tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads all input from a primary InputStream and writes all input to a File.
 */

public class TeeInputStream extends InputStream {
	
	private InputStream source;
	private FileOutputStream file;

	/**
	 * Constructor
	 * @param source InputStream
	 * @param dump File
	 * @throws FileNotFoundException FileNotFoundException
	 */
	public TeeInputStream(InputStream source, File dump) throws FileNotFoundException {
		this.source = source;
		this.file = new FileOutputStream( dump );
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException {
		int c;
		c = source.read();
		// The end-of-stream marker -1 is not a byte and is never written to the file.
		if (c >= 0) {
			file.write( c );
		}
		return (c);
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte buf[], int offset, int len) throws IOException {
		int count;
		count = source.read( buf, offset, len );
		// Only the count of bytes actually read is copied, starting at offset. A result of 0 or -1
		// copies nothing.
		if (count > 0) {
			file.write( buf, offset, count );
		}
		return (count);
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[])
	 */
	public int read(byte buf[]) throws IOException {
		// This goes through the three-argument read so that the bytes also reach the file.
		return read( buf, 0, buf.length );
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#close()
	 */
	public void close() throws IOException {
		source.close();
		file.close();
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#skip(long)
	 */
	public long skip(long l) throws IOException {
		// Skipped bytes are consumed from source but never copied, so the file lacks them.
		return source.skip(l);
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#available()
	 */
	public int available() throws IOException {
		return source.available();
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#markSupported()
	 */
	public boolean markSupported() {
		return source.markSupported();
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#reset()
	 */
	public void reset() throws IOException {
		// After a reset, the bytes read again are copied a second time, so the file holds them
		// twice.
		source.reset();
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#mark(int)
	 */
	public void mark(int i) {
		source.mark(i);
	}

}
