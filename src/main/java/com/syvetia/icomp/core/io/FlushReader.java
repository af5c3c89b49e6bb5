package com.syvetia.icomp.core.io;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of a runnable object to read from an input
 * stream until an exception occur and it cannot read anymore.
 *
 * <p>This can be used to keep reading from a TCP connection, so
 * that a broken connection is detected.
 *
 * <p>If this reader is not started, the TCP packages with RST
 * flag set will not be detected because if no read is performed
 * on the input stream then no TCP packages will be read. So
 * another way to check the broken TCP connection is via the
 * output stream. However an exception must occur in the TCP or
 * IO layers to notify that the TCP connection is broken, and
 * in this case this occurs when the remote peer generates a
 * TCP packet with the RST flag set.
 */
public class FlushReader implements Runnable {

    /**
     * The number of bytes asked for by each read; the data read is thrown away.
     */
    public static final int DEFAULT_BUF_SIZE = 128;

    ///////////////////////// CONSTRUCTOR PART ///////////////////////
    /**
     * Constructs a flush reader of an input stream with the
     * default buffer size.
     * @param pInput the input stream
     * @param pListener the listener
     * @throws IllegalArgumentException if the input is <code>null</code>
     */
    public FlushReader(InputStream pInput, FlushReaderListener pListener) {
        this(pInput, DEFAULT_BUF_SIZE, pListener);
    }

    /**
     * Constructs a flush reader of an input stream with the
     * indicated buffer size.
     * @param pInput the input stream
     * @param pBufSize the buffer size
     * @param pListener the listener
     * @throws IllegalArgumentException if the input is <code>null</code>
     *          or if the buffer size is a non-positive number
     */
    public FlushReader(InputStream pInput,
            int pBufSize, FlushReaderListener pListener) {
        Assert.notNull(pInput, "The input may not be null.");
        // A positive size makes read block for at least one byte. It returns -1 only at end of
        // stream, so the loop never spins on zero-byte reads.
        Assert.isTrue(pBufSize > 0, "The buffer size must be positive.");

        mInput   = pInput;
        mBufSize = pBufSize;
        mListener = pListener;
    }

    ////////////////////////// MODEL PART ////////////////////////////
    /**
     * {@inheritDoc}
     * <p>This method only reads from the input stream, and when it
     * detects that it cannot read any more, it finish its execution.
     */
    @Override
    public void run() {
        try {
            // The thread stays in this loop until the peer closes the stream or a read fails.
            byte[] buf = new byte[mBufSize];
            // Discard everything until the end of the stream.
            while (mInput.read(buf) >= 0);
        } catch (IOException e) {
            // An IOException, such as a connection reset, ends the reading just like end of
            // stream; it is logged only at debug level.
            LOGGER.debug("Finish reading because of exception.", e);
        } finally {
            // The listener is told exactly once per run, whether reading ended by end of stream,
            // an IOException or a runtime exception.
            if (mListener != null) {
                mListener.nothingMoreToRead(this);
            }
        }
    }

    /** The buffer size to use for read operations. */
    private final int         mBufSize;

    /**
     * The input stream to read. It is never <code>null</code> and
     * initialized from the constructor.
     */
    private final InputStream mInput;

    /** The object that is notified to know when it cannot read anymore. */
    private final FlushReaderListener mListener;

    ///////////////////////////// MISC ///////////////////////////////
    /** The category logger class to use. */
    protected static final Logger LOGGER =
        Logger.getLogger();

    /**
     * Classes who want to detect when a flush reader has no more
     * data to read can implement this interface.
     */
    public static interface FlushReaderListener {
        /**
         * This method is called when the flush reader cannot read
         * anymore.
         */
        void nothingMoreToRead(FlushReader pReader);
    }
}
