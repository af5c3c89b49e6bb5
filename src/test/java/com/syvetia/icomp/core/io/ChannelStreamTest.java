/*
 * Exercises the file and socket ChannelStream kinds. Bytes written on one side must be read on the
 * other, end of stream must read as -1, and close must leave the stream not open. The socket test
 * also checks that closing the server's output is only a half close, and that FlushReader calls
 * its listener once the peer has closed.
 */
package com.syvetia.icomp.core.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChannelStreamTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void fileChannelCarriesBytes() throws Exception {
		// The out file is not created here, so its three bytes show that the channel creates it.
		File in = mFolder.newFile("in"), out = new File(mFolder.getRoot(), "out");
		FileOutputStream fos = new FileOutputStream(in);
		fos.write(new byte[] { 1, 2 });
		fos.close();
		FileChannelStream c = new FileChannelStream();
		c.setInputFile(in.getPath());
		c.setOutputFile(out.getPath());
		c.open();
		assertEquals(1, c.getInputStream().read());
		assertEquals(2, c.getInputStream().read());
		assertEquals(-1, c.getInputStream().read());
		c.getOutputStream().write(new byte[] { 3, 4, 5 });
		c.close();
		assertFalse(c.isOpen());
		assertEquals(3, out.length());
		// A channel with no files set still opens, and its input reads as ended at once.
		FileChannelStream empty = new FileChannelStream();
		empty.open();
		assertEquals(-1, empty.getInputStream().read());
		empty.close();
	}

	@Test
	public void socketChannelsCarryBytesAndFlushReaderSeesTheEnd() throws Exception {
		// Binding port 0 lets the system pick a free port, which is released again for the
		// acceptor.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		SocketChannelStreamAcceptor acceptor = new SocketChannelStreamAcceptor(port);
		acceptor.setAddress("localhost");
		acceptor.open();
		SocketChannelStream client = new SocketChannelStream("localhost", port);
		client.open();
		// The client has already connected, so accept has a pending connection to return.
		ChannelStream server = acceptor.accept();
		client.getOutputStream().write(new byte[] { 7, 8 });
		client.getOutputStream().flush();
		InputStream sin = server.getInputStream();
		assertEquals(7, sin.read());
		assertEquals(8, sin.read());
		OutputStream sout = server.getOutputStream();
		sout.write(9);
		sout.close(); // half close: the client still may write
		assertEquals(9, client.getInputStream().read());
		assertEquals(-1, client.getInputStream().read());
		// The client can still write after the server closed its output, which shows the half
		// close.
		client.getOutputStream().write(6);

		final CountDownLatch end = new CountDownLatch(1);
		// FlushReader drains sin on its own thread and counts the latch down through its listener
		// once nothing more can be read, which only happens after client.close().
		new Thread(new FlushReader(sin, new FlushReader.FlushReaderListener() {
			@Override
			public void nothingMoreToRead(FlushReader pReader) {
				end.countDown();
			}
		})).start();
		client.close();
		assertTrue(end.await(5, TimeUnit.SECONDS));
		server.close();
		acceptor.close();
		assertFalse(acceptor.isOpen());
	}
}
