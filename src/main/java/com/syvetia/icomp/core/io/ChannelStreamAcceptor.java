package com.syvetia.icomp.core.io;

import java.io.IOException;

/**
 * Interface that represents an acceptor for channels of streams.
 * <p>This acceptor receives incoming requests for connections.
 * Once it obtains a connection its output is a channel with
 * streams which can be used to transfer information directly
 * to the client.
 */
public interface ChannelStreamAcceptor extends Channel {
    /**
     * Returns a channel of streams to the client.
     * <p>This method blocks until a connection request is received.
     * @return the channel of streams
     * @throws IOException
     *      if an error occurred while operating an I/O stream
     * @throws IllegalArgumentException
     *      if the channel is not open
     */
    ChannelStream accept() throws IOException;
}
