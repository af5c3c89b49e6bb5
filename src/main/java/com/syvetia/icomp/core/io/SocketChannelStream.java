package com.syvetia.icomp.core.io;

import com.syvetia.icomp.core.util.Assert;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Channel implementation to give access to two remote streams
 * using the client sockets.
 */
public class SocketChannelStream extends SocketOptions
        implements ChannelStream {

    /** Constructs an object with the destination address and a port. */
    public SocketChannelStream(String pAddress, int pPort) {
        // Uses the setters so that the null address and port range checks apply.
        setAddress(pAddress);
        setPort(pPort);
    }

    /**
     * Constructs an object with a socket that has been previously
     * connected.
     * <p>The channel stream is obtained from a server socket acceptor.
     * If the socket is not connected, the channel is not open.
     * @param pSocket the socket
     * @throws IOException if an I/O exception occurred
     * @throws IllegalArgumentException if the socket is <code>null</code>
     */
    public SocketChannelStream(Socket pSocket) throws IOException {
        Assert.notNull(pSocket, "The socket may not be null.");
        // InetAddress.toString gives the form host/literal, which begins with "/" when no host
        // name is known. An unconnected socket has no address, which leaves it null.
        mAddress = pSocket.getInetAddress() == null ? null : pSocket.getInetAddress().toString();
        mPort = pSocket.getPort();
        // An unconnected socket leaves mSocket null, so the channel reports itself closed. The
        // socket options of this object are not applied here.
        if (pSocket.isConnected()) {
            initializeStreams(pSocket);
            mSocket = pSocket;
        }
    }

    /**
     * Construct an object without destination address nor port.
     * <p>{@link #setAddress(String)} and {@link #setPort(int)}
     * methods must be used to set these values before open the
     * channel.
     */
    public SocketChannelStream() {
        mAddress = null;
        mPort = 0;
    }

    /** @see #setAddress(String)*/
    private String       mAddress = null;

    /**
     * Returns the destination host address.
     * @return the destination address
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * Sets the destination host address to connect to.
     * <p>This method can only be used while the channel is not open.
     * @param pAddress the destination address
     * @throws IllegalArgumentException if the destination address is
     *          <code>null</code>
     */
    public void setAddress(String pAddress) {
        Assert.notNull(pAddress, "The address may not be null.");
        mAddress = pAddress;
    }

    /** @see #setPort(int)*/
    private int mPort = 0;

    /**
     * Returns the destination port.
     * @return the port number
     */
    public int getPort() {
        return mPort;
    }

    /**
     * Sets the destination remote port.
     * <p>This method can only be used while the channel is not open.
     * @param pPort the port
     * @throws IllegalArgumentException if the port is an invalid address,
     *          i.e. out of range [1, {@link SocketOptions#MAX_PORT}]
     */
    public void setPort(int pPort) {
        Assert.isTrue(pPort > 0 && pPort <= MAX_PORT,
                "The port is not valid.");
        mPort = pPort;
    }

    /**
     * Wraps the socket streams so that closing one of them only shuts
     * down that half of the socket.
     */
    private void initializeStreams(final Socket pSocket) throws IOException {
        InputStream socketIS = pSocket.getInputStream();
        mInputStream = new FilterInputStream(socketIS) {
            @Override
            public void close() throws IOException {
                // Shuts down only the input half. Closing the socket's own stream would close the
                // whole socket, and with it the output.
                pSocket.shutdownInput();
            }
        };
        OutputStream socketOS = pSocket.getOutputStream();
        mOutputStream = new FilterOutputStream(socketOS) {
            @Override
            public void write(byte[] pB, int pOff, int pLen)
                    throws IOException {
                // Forwards the whole array in one call. FilterOutputStream's inherited version
                // writes one byte at a time.
                super.out.write(pB, pOff, pLen);
            }
            @Override
            public void close() throws IOException {
                // Flushes first so any pending bytes go out before the output half is shut down.
                flush();
                pSocket.shutdownOutput();
            }
        };
    }

    /** {@inheritDoc} */
    @Override
    public void open() throws IOException {
        synchronized (this) {
            Assert.state(!isOpen(), "The channel is already open.");
            Assert.state(mAddress != null, "The address has not yet been set.");
            Assert.state(mPort != 0, "The port number has not been set.");
            // The constructor connects right away, blocking while this object's lock is held.
            Socket socket = new Socket(mAddress, mPort);
            try {
                // If an option or a stream cannot be set up, the connected socket is closed and
                // the channel stays closed.
                initializeOptions(socket);
                initializeStreams(socket);
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            // Assigned last, so isOpen becomes true only once setup is complete.
            mSocket = socket;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void close() throws IOException {
        Socket socket;
        synchronized (this) {
            // The fields are cleared under the lock and the socket is shut down outside it, so a
            // second close finds nothing and does nothing.
            socket = mSocket;
            mInputStream  = null;
            mOutputStream = null;
            mSocket       = null;
        }
        if (socket != null && !socket.isClosed()) {
            // Each half is checked first because shutting down a half that is already shut down
            // throws. The socket is closed even when a shutdown fails.
            try {
                if (!socket.isInputShutdown()) {
                    socket.shutdownInput();
                }
                if (!socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                }
                Thread.yield();
            } finally {
                socket.close();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean isOpen() {
        return mSocket != null;
    }

    /** @see ChannelStream#getInputStream() */
    private InputStream  mInputStream;

    /** {@inheritDoc} */
    @Override
    public synchronized InputStream getInputStream() {
        Assert.state(isOpen(), "The channel is not open.");
        return mInputStream;
    }

    /** @see ChannelStream#getOutputStream() */
    private OutputStream mOutputStream;

    /** {@inheritDoc} */
    @Override
    public synchronized OutputStream getOutputStream() {
        Assert.state(isOpen(), "The channel is not open.");
        return mOutputStream;
    }

    /** The socket that is created by the channel when open. */
    private Socket mSocket;

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "{Socket " + mAddress + ":" + mPort + "}";
    }
}
