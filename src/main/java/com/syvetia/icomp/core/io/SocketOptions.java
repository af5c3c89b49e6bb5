package com.syvetia.icomp.core.io;

import com.syvetia.icomp.core.util.Assert;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Configuration parameters of both client and server sockets.
 */
public abstract class SocketOptions {

    /** The maximum port number allowed. */
    protected static final int MAX_PORT = 65535;

    /**************************************************************
     * Internal parameters of Socket and ServerSocket classes *
     **************************************************************/
    /** @see #setTcpNoDelay(boolean) */
    private boolean mTcpNoDelay = false;

    /** @see #setSoLinger(int) */
    private int mSoLinger = -1;

    /** @see #setSoTimeout(int)*/
    private int mSoTimeout = 0;

    /** @see #setSendBufferSize(int)*/
    private int mSendBufferSize = -1;

    /** @see #setReceiveBufferSize(int)*/
    private int mReceiveBufferSize = -1;

    /** @see #setKeepAlive(boolean)*/
    private boolean mKeepAlive = false;

    /** Constructs an object with the default socket options.*/
    protected SocketOptions() {
    }

    /**
     * Returns if disabling Nagle's algorithm for this socket.
     * @return <code>true</code> if disabling it, <code>false</code> otherwise
     */
    public boolean getTcpNoDelay() {
        return mTcpNoDelay;
    }

    /**
     * Sets if enables/disables TCP_NODELAY (disable/enable Nagle's
     * algorithm for this socket).
     * <p>This method can only be used while the channel is not open.
     * <p>Nagle's algorithm is a means of improving the efficiency of
     * TCP/IP networks by reducing the number of packets that need to
     * be sent over the network.
     * <p>If you're sending a series of small requests and receiving
     * small replies in return, Nagle's algorithm just gets in the way.
     * In this situation, it's generally advisable to disable Nagle's
     * algorithm by calling this method with <code>true</code>.
     * @param pTcpNoDelay <code>false</code> to enable Nagle's algorithm
     *          (default) or <code>true</code> to disable it
     */
    public void setTcpNoDelay(boolean pTcpNoDelay) {
        // Applied only on the next open or accept.
        mTcpNoDelay = pTcpNoDelay;
    }

    /**
     * Returns the linger-on-close timeout in seconds of the underlying
     * platform, if disabled it returns a negative number.
     * @return the linger timeout
     */
    public int getSoLinger() {
        return mSoLinger;
    }

    /**
     * Sets whether to tell the system that the socket may be held
     * open after it is closed until it has finished sending all
     * data. On some platforms this cleanly ensures that the data
     * has been sent. On others it is the equivalent of disabling
     * the lingering option.
     * <p>This method can only be used while the channel is not open.
     * <p>If this method is not used, the default value is use, which
     * is system dependent.
     * <p>This method is of use only on connection-mode sockets, like
     * TCP.
     * @param pSoLinger the linger time in seconds, or a negative number
     *          to keep the default configuration
     * @see #setSoTimeout(int)
     */
    public void setSoLinger(int pSoLinger) {
        // Any negative value keeps the platform default. Zero turns lingering on with no wait, so
        // close resets the connection instead of sending the pending data.
        mSoLinger = pSoLinger;
    }

    /**
     * Returns the time-out value of SO_TIMEOUT for blocking socket
     * operations.
     * @return the time-out value in milliseconds or zero if indefinitely
     */
    public int getSoTimeout() {
        return mSoTimeout;
    }

    /**
     * Sets the socket specific timeout value in milliseconds.
     * <p>This method can only be used while the channel is not open.
     * <p>Sets the time-out value that will be used when specific
     * socket operations are performed. The option must be enabled
     * prior to entering the blocking operation to have effect.
     * <p>When the time-out expires, a SocketTimeoutException is thrown.
     * <p>When this value is zero, then the socket operations will not
     * time out.
     * @param pSoTimeout the time-out value in milliseconds or zero to
     *          disable time-out
     * @throws IllegalArgumentException if the time-out parameter is a
     *          negative number
     */
    public void setSoTimeout(int pSoTimeout) {
        // Zero means no time-out; this is kept apart from the accept time-out of
        // SocketChannelStreamAcceptor.
        Assert.isTrue(pSoTimeout >= 0, "The time-out is not valid.");
        mSoTimeout = pSoTimeout;
    }

    /**
     * Returns the suggested buffer size to use for output network
     * I/O operations.
     * @return the buffer size in bytes of the underlying platform
     *      or negative one if not established
     */
    public int getSendBufferSize() {
        return mSendBufferSize;
    }

    /**
     * Sets a suggested size for the underlying network output buffer,
     * it has effect only for operations belonging to TCP socket
     * objects.
     * <p>This method can only be used while the channel is not open.
     * <p>The default size of the network output buffer is system
     * dependent.
     * @param pSendBufferSize the size of the buffer, or negative one
     *          to keep the default configuration
     * @throws IllegalArgumentException if the buffer size is less than
     *          negative one
     * @see #getSendBufferSize()
     */
    public void setSendBufferSize(int pSendBufferSize) {
        // -1 keeps the default. Zero passes this check, but Socket rejects it when the options are
        // applied.
        Assert.isTrue(pSendBufferSize >= -1, "The send buffer size is not valid.");
        mSendBufferSize = pSendBufferSize;
    }

    /**
     * Returns the suggested buffer size to use for input network
     * I/O operations.
     * @return the buffer size in bytes of the underlying platform
     *      or negative one if not established
     */
    public int getReceiveBufferSize() {
        return mReceiveBufferSize;
    }

    /**
     * Sets a suggested size for the underlying network input buffer,
     * it has effect only for operations belonging to TCP socket
     * objects.
     * <p>This method can only be used while the channel is not open.
     * <p>The default size of the network input buffer is system
     * dependent.
     * @param pReceiveBufferSize the size of the buffer, or negative one
     *          to keep the default configuration
     * @throws IllegalArgumentException if the buffer size is less than
     *          negative one
     * @see #getReceiveBufferSize()
     */
    public void setReceiveBufferSize(int pReceiveBufferSize) {
        // -1 keeps the default. Zero passes this check, but the socket rejects it when the options
        // are applied.
        Assert.isTrue(pReceiveBufferSize >= -1, "The receive buffer size is not valid.");
        mReceiveBufferSize = pReceiveBufferSize;
    }

    /**
     * Returns if the TCP service is using keep-alive packets.
     * @return <code>true</code> if the keep-alive is being used,
     *          <code>false</code> otherwise
     */
    public boolean getKeepAlive() {
        return mKeepAlive;
    }

    /**
     * Sets if the TCP service to send keep-alive packets from
     * the socket.
     * <p>This method can only be used while the channel is not open.
     * <p>When the keep-alive option is set and no data has been
     * exchanged across the socket in either direction for 2 hours
     * (<b>NOTE</b>: the actual value is implementation dependent),
     * TCP automatically sends a keep-alive probe to the peer. This
     * probe is a TCP segment to which the peer must respond. One of
     * three responses is expected:
     * <li>The peer responds with the expected ACK. The application
     *      is not notified (since everything is OK). TCP will send
     *      another probe following another 2 hours of inactivity.
     * <li>The peer responds with an RST, which tells the local TCP
     *      that the peer host has crashed and rebooted. The socket
     *      is closed.
     * <li>There is no response from the peer. The socket is closed.
     *Closed socket produces an exception in the thread that operates
     *in the socket.
     * The purpose of this option is to detect if the peer host
     * crashes.
     * <p>When the keep-alive option is enabled in the server but
     * the client is on the same subnet and is shutdown or disconnected,
     * the next time that the client tries to write to the socket
     * after it was disconnected the thread receives an exception;
     * <code>close()</code> must still be called on the client socket to
     * clean up any locally allocated resources.
     * @param pKeepAlive <code>true</code> to enable keep-alive,
     *          <code>false</code> to disable it
     */
    public void setKeepAlive(boolean pKeepAlive) {
        mKeepAlive = pKeepAlive;
    }

    /**
     * Initializes the socket options with the saved values.
     * @param pSocket the socket
     * @throws IOException if an option cannot be set on the socket
     */
    protected void initializeOptions(final Socket pSocket) throws IOException {
        // Only values that differ from this object's defaults are pushed to the socket. False, -1
        // and 0 leave the platform setting as it is rather than forcing it off.
        if (mTcpNoDelay) {
            pSocket.setTcpNoDelay(mTcpNoDelay);
        }
        // Values below -1 also keep the platform default.
        if (mSoLinger > -1) {
            pSocket.setSoLinger(true, mSoLinger);
        }
        // Applies to reads on the socket; a read that waits longer throws SocketTimeoutException.
        if (mSoTimeout > 0) {
            pSocket.setSoTimeout(mSoTimeout);
        }
        if (mSendBufferSize > -1) {
            pSocket.setSendBufferSize(mSendBufferSize);
        }
        if (mReceiveBufferSize > -1) {
            pSocket.setReceiveBufferSize(mReceiveBufferSize);
        }
        if (mKeepAlive) {
            pSocket.setKeepAlive(mKeepAlive);
        }
    }

    /**
     * Initializes the server socket options with the saved values.
     * @param pSocket the socket
     * @throws IOException if an option cannot be set on the socket
     */
    protected void initializeOptions(final ServerSocket pSocket)
            throws IOException {
        // Only the receive buffer size applies to a server socket. The other options reach
        // accepted connections through the Socket overload.
        if (mReceiveBufferSize > -1) {
            pSocket.setReceiveBufferSize(mReceiveBufferSize);
        }
    }
}
