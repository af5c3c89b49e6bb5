package com.syvetia.icomp.core.io;

import com.syvetia.icomp.core.util.Assert;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Channel acceptor to get sockets streams to connect to the outside
 * world.
 * <p>It receives TCP requests and creates a channel (socket) to
 * communicate with the client.
 * <p>This channel acceptor should be used in a single thread. It
 * cannot be used to create several sockets acceptors in different
 * threads to the same port and IP address, since the port and
 * address can only be reused in a very little time window while
 * the socket server is shutting down. This may cause exceptions
 * from the Java socket library and behave unexpectedly.
 * <p>When using the {@link #setAcceptTimeout(int)} method, the
 * channel acceptor will throw an [SocketTimeoutException]
 * exception when this limit is exceed while waiting for a new
 * connection. This is only a time-out measure, it is safe to
 * just call the {@link #accept()} method to start waiting for
 * a new connection, so there is no need to close the acceptor
 * channel.
 */
public class SocketChannelStreamAcceptor extends SocketOptions
        implements ChannelStreamAcceptor {

    /**
     * Constructs an object with a port to listen to.
     * @param pPort the port
     * @throws IllegalArgumentException if the port is an invalid
     *          address, i.e. out of range [1, {@link #MAX_PORT}]
     */
    public SocketChannelStreamAcceptor(int pPort) {
        // this() sets the default backlog of zero.
        this();
        setPort(pPort);
    }

    /**
     * Construct an object without port to listen to.
     * <p>A call to {@link #setPort(int)} method must be used to
     * set a valid port to listen to it.
     */
    public SocketChannelStreamAcceptor() {
        // A backlog of zero or less lets ServerSocket use its own default queue length.
        mBacklog = 0;
    }

    /**
     * The address where to listen.
     * @see #setAddress(String)
     */
    private String mAddress = null;

    /**
     * Returns the address where to listen.
     * <p>If return <code>null</code> it means that the server is
     * listening in all network interfaces.
     * @return the address or <code>null</code>
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * Sets the address where to listen.
     * <p>This method can only be used while the channel is not open.
     * @param pAddress the address or <code>null</code> to listen
     *          in all network interfaces
     */
    public void setAddress(String pAddress) {
        // Not checked here; the host name is resolved only when open is called.
        mAddress = pAddress;
    }

    /** @see #setPort(int)*/
    private int mPort = 0;

    /**
     * Returns the port that is being listen to.
     * @return the port number or zero if none
     */
    public int getPort() {
        return mPort;
    }

    /**
     * Sets the port where to listen in a server socket.
     * <p>This method can only be used while the channel is not open.
     * @param pPort the port
     * @throws IllegalArgumentException if the port is an invalid address,
     *              i.e. out of range [1, {@value #MAX_PORT}]
     */
    public void setPort(int pPort) {
        Assert.isTrue(pPort > 0 && pPort <= MAX_PORT,
                "The port is not valid.");
        mPort = pPort;
    }

    /** @see #setBacklog(int) */
    private int mBacklog;

    /**
     * Returns the maximum queue length for incoming connection
     * indications.
     * <p>If the backlog is zero or a negative number, then the
     * default system value will be used.
     * @return the backlog
     */
    public int getBacklog() {
        return mBacklog;
    }

    /**
     * Sets the back log of pending connections to have in the
     * server socket.
     * <p>This method can only be used while the channel is not open.
     * <p>If this value is zero or a negative number, the actual
     * value used will be platform specific.
     * @param pBackLog the maximum number of connections in the
     *          queue before to be rejected
     */
    public void setBacklog(int pBackLog) {
        mBacklog = pBackLog;
    }

    /** @see #setAcceptTimeout(int)*/
    private int mAcceptTimeout = 0;

    /**
     * Returns the time-out value for blocked accept operations.
     * @return the time-out value in milliseconds or zero if indefinitely
     */
    public int getAcceptTimeout() {
        return mAcceptTimeout;
    }

    /**
     * Sets the time-out value in milliseconds for blocked accept
     * operations.
     * <p>When this value is zero, then the blocking accept operation
     * will wait indefinitely.
     *
     * @param pAcceptTimeout the time-out value in milliseconds
     * @throws IllegalArgumentException if the timeout value is a
     *          negative number
     */
    public void setAcceptTimeout(int pAcceptTimeout) {
        Assert.isTrue(pAcceptTimeout >= 0, "The time-out is not valid.");
        mAcceptTimeout = pAcceptTimeout;
    }

    /** {@inheritDoc} */
    @Override
    protected void initializeOptions(final ServerSocket pSocket)
            throws IOException {
        super.initializeOptions(pSocket);
        // Zero leaves accept waiting forever. With a time-out, accept throws
        // SocketTimeoutException and the server socket stays open for the next accept.
        if (mAcceptTimeout > 0) {
            pSocket.setSoTimeout(mAcceptTimeout);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void open() throws IOException {
        synchronized (this) {
            Assert.state(!isOpen(), "The channel is already open.");
            // The constructor binds at once, and name resolution may fail before any socket
            // exists. If no port was set, port 0 makes the system pick a free one, and getPort
            // still returns 0.
            ServerSocket socket = new ServerSocket(
                    mPort, mBacklog,
                    (mAddress == null ?
                            null : InetAddress.getByName(mAddress)));
            try {
                initializeOptions(socket);
            } catch (IOException e) {
                // Closing on failure releases the bound port.
                socket.close();
                throw e;
            }
            mSocket = socket;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void close() throws IOException {
        ServerSocket socket;
        synchronized (this) {
            // The socket is closed outside the lock, so a thread blocked in accept is released
            // with a SocketException.
            socket  = mSocket;
            mSocket = null;
        }
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean isOpen() {
        return mSocket != null;
    }

    /** The server socket that is being used. */
    private ServerSocket mSocket;

    /**
     * Waits and return the connection channel to the client.
     * <p>This method blocks until a connection request is received.
     * <p>For the timeout functionality to work, the channel acceptor
     * should be time-out configured. See: {@link #setAcceptTimeout(int)}.
     *
     * @return the channel of streams
     * @throws SocketTimeoutException
     *      if the time-out has reached while waiting for a connection
     * @throws IOException
     *      if an error occurred while operating an I/O stream
     * @throws IllegalArgumentException
     *      if the channel is not open
     */
    @Override
    public ChannelStream accept() throws IOException {
        // Not synchronized and mSocket is read without the lock, so close can run from another
        // thread while accept blocks.
        Assert.state(isOpen(), "The channel is not open.");
        Socket socket = mSocket.accept();
        try {
            // The client socket options of this object are applied to each accepted socket,
            // SO_TIMEOUT for reads included. If that fails, the accepted connection is closed.
            initializeOptions(socket);
            return new SocketChannelStream(socket);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "{ServerSocket " + mAddress + ":" + mPort + "}";
    }
}
