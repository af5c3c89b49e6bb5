package com.syvetia.icomp.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface that represents any channel of streams which can be
 * opened or not.
 * <p>If the channels are opened then each one is associated with
 * an input and an output stream. These streams can be used to
 * read and write into the channel. They are accessible while the
 * channel is open.
 */
public interface ChannelStream extends Channel {
    /**
     * Returns the input stream of the channel.
     * <p>The stream can be used by one thread at once.
     * @return the input stream
     * @throws IOException
     *      if an error occurred while operating an I/O stream
     * @throws IllegalStateException
     *      if the channel is not open
     */
    InputStream getInputStream() throws IOException;

    /**
     * Returns the output stream of the channel.
     * <p>The stream can be used by one thread at once.
     * @return the output stream
     * @throws IOException
     *      if an error occurred while operating an I/O stream
     * @throws IllegalStateException
     *      if the channel is not open
     */
    OutputStream getOutputStream() throws IOException;
}
