package com.syvetia.icomp.core.io;

import com.syvetia.icomp.core.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Channel implementation to give access to two disk files as
 * input/output streams.
 */
public class FileChannelStream implements ChannelStream {

    /** {@inheritDoc} */
    @Override
    public void open() throws IOException {
        synchronized (this) {
            // Without an output file, this sink discards every byte written.
            Assert.state(!isOpen(), "The channel is already open.");
            OutputStream os = (mOutputFile == null) ?
                    new OutputStream() {
                        @Override
                        public void write(int pB) throws IOException {
                        }
                        @Override
                        public void write(byte[] pB, int pOff, int pLen)
                                throws IOException {
                        }
                    } :
                    new FileOutputStream(mOutputFile);
            InputStream is;
            // FileOutputStream has already created or truncated the output file. If the input
            // cannot be opened, the output is closed before rethrowing so it is not left open.
            try {
                is = (mInputFile == null) ?
                        new ByteArrayInputStream(new byte[0]) :
                        new FileInputStream(mInputFile);
            } catch (IOException e) {
                os.close();
                throw e;
            }
            // The fields are set only after both streams exist, so isOpen stays false when open
            // fails.
            mInputStream = is;
            mOutputStream = os;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void close() throws IOException {
        synchronized (this) {
            // mOutputStream being non-null is the open flag, and both fields are always set and
            // cleared together. Closing an already closed channel does nothing.
            if (mOutputStream != null) {
                mInputStream.close();
                mOutputStream.close();
                mInputStream = null;
                mOutputStream = null;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean isOpen() {
        // With no input file, the open channel reads end-of-stream at once.
        return mOutputStream != null;
    }

    /**@see #setInputFile(String)*/
    private String       mInputFile   = null;

    /**
     * Returns the name of the input file being used.
     * @return the input file
     */
    public String getInputFile() {
        return mInputFile;
    }

    /**
     * Sets the name of the input file to associate with the stream.
     * @param pInputFile the input file name, or <code>null</code> for
     *      an empty stream
     */
    public void setInputFile(String pInputFile) {
        mInputFile = pInputFile;
    }

    /**
     * The input stream that is connected to the reader.
     * @see #getInputStream()
     */
    private InputStream  mInputStream;

    /** {@inheritDoc} */
    @Override
    public synchronized InputStream getInputStream() {
        Assert.state(isOpen(), "The channel is not open.");
        return mInputStream;
    }

    /** @see #setOutputFile(String) */
    private String       mOutputFile  = null;

    /**
     * Return the name of the output file being used.
     * @return the output file
     */
    public String getOutputFile() {
        return mOutputFile;
    }

    /**
     * Sets the name of the output file to associate with the stream.
     * @param pOutputFile the output file name, or <code>null</code> for
     *      a null output stream
     */
    public void setOutputFile(String pOutputFile) {
        mOutputFile = pOutputFile;
    }

    /**
     * The output stream that is connected to the writer.
     * @see #getOutputStream()
     */
    private OutputStream mOutputStream;

    /** {@inheritDoc} */
    @Override
    public synchronized OutputStream getOutputStream() {
        Assert.state(isOpen(), "The channel is not open.");
        return mOutputStream;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // For example, "{File <in.txt >out.txt}"; a file that is not set shows as null.
        return "{File <" + mInputFile + " >" + mOutputFile + "}";
    }
}
