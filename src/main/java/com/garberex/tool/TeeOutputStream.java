package com.garberex.tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes all bytes written to a primary OutputStream and writes all bytes to a File.
 */

public class TeeOutputStream extends OutputStream {
	
	private OutputStream primary;
	private FileOutputStream file;

	/**
	 * Constructor
	 * @param primary primary OutputStream, receives all data
	 * @param dump File
	 * @throws FileNotFoundException FileNotFoundException
	 */
	public TeeOutputStream(OutputStream primary, File dump) throws FileNotFoundException {
		this.primary = primary;
		// The dump file is opened at construction, so it is created or truncated even if nothing
		// is ever written.
		this.file = new FileOutputStream( dump );
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int c) throws IOException {
		// The primary stream is written first. If it throws, the file does not receive those
		// bytes.
		primary.write( c );
		file.write( c );
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(byte buf[]) throws IOException {
		primary.write( buf );
		file.write( buf );
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public void write(byte buf[], int offset, int len) throws IOException {
		primary.write( buf, offset, len );
		file.write( buf, offset, len );
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	public void close() throws IOException {
		// If closing primary throws, the file is left open.
		primary.close();
		file.close();
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException {
		primary.flush();
		file.flush();
	}

}
