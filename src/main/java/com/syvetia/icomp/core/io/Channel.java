package com.syvetia.icomp.core.io;

import java.io.IOException;

/**
 * Interface that represents a generic channel which can be opened
 * or not.
 * <p>These channels can be opened or closed which is when uses
 * real resources in the system (i.e. network, memory).
 */
public interface Channel {
    /**
     * Open the channel.
     * @throws IOException
     *      if an error occurred while operating an I/O stream
     * @throws IllegalArgumentException
     *      if the channel is already open
     */
    void open() throws IOException;

    /**
     * Close the channel.
     * <p>If the channel is already close the operation does nothing.
     * @throws IOException
     *      if an error occurred while operating an I/O stream
     */
    void close() throws IOException;

    /**
     * Returns <code>true</code> if the channel is open.
     * @return <code>true</code> if open or <code>false</code> if close
     */
    boolean isOpen();
}
