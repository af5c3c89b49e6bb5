/*
 * Starts a DICOM SCP daemon on a free local port and drives it from the library's SCUs, the
 * external echoscu program and raw sockets. It checks C-ECHO answers, rejection of a wrong called
 * title, replacement of the default Verification handler, tolerance of an unknown A-ASSOCIATE-RQ
 * item and of a late request, and forceStop while a handler is busy. The static startScp helper is
 * shared with the SCU service test. Listener callbacks arrive on the daemon's threads, so they are
 * gathered in a blocking queue that tests poll with timeouts, and each test stops the daemon in a
 * finally block.
 */
package com.syvetia.icompx.dicom.comm.scup;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.UID;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.Association;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.DimseUtil;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.scu.CEchoSCUFactory;
import com.garberex.dicom.scu.CStoreSCUFactory;
import com.garberex.dicom.scu.DcmtkPeer;
import com.garberex.dicom.scu.SCUException;
import com.syvetia.icompx.dicom.comm.ProtocolTools;
import com.syvetia.icompx.dicom.comm.handlers.SOPHandler;

public class DicomScpDaemonServiceTest {

	/** a started SCP called "SCP" on the port, serving the handlers by SOP class UID */
	public static DicomScpDaemonService startScp(int pPort, Map<String, SOPHandler> pHandlers) throws Exception {
		DicomScpDaemonService scp = new DicomScpDaemonService();
		scp.setName("scp");
		scp.setPort(pPort);
		scp.setTitle("SCP");
		scp.setSopHandlers(pHandlers);
		scp.start();
		assertTrue(scp.isStarted());
		return scp;
	}

	/** notes E for each association established, S for each stopped */
	static class Events implements DicomScpDaemonServiceListener {
		final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();

		public void associationEstablished(Connection pConnection) {
			seen.add("E");
		}

		public void associationStopped(Connection pConnection) {
			seen.add("S");
		}

		public void serverSocketException(Exception pException) {
			seen.add("X");
		}

		/** the next n events, sorted */
		String next(int n) throws InterruptedException {
			List<String> events = new ArrayList<String>();
			for (int i = 0; i < n; i++)
				events.add(seen.poll(10, TimeUnit.SECONDS));
			Collections.sort(events);
			return events.toString();
		}
	}

	@Test
	public void echo() throws Exception {
		int port = DcmtkPeer.freePort();
		DicomScpDaemonService scp = startScp(port, new HashMap<String, SOPHandler>());
		Events events = new Events();
		scp.addListener(events);
		try {
			// The first echo goes through the library SCU with calling title ECHOSCU, the second
			// through the external echoscu program, which must be on the PATH and exit with 0.
			CEchoSCUFactory.executeCEcho("localhost", port, "SCP", "ECHOSCU");
			assertEquals(0, new ProcessBuilder("echoscu", "-aec", "SCP", "localhost", String.valueOf(port)).inheritIO()
					.start().waitFor());
			// Two associations, each established and then stopped, give four events.
			assertEquals("[E, E, S, S]", events.next(4));
		} finally {
			scp.stop();
		}
	}

	@Test
	public void wrongCalledTitle() throws Exception {
		int port = DcmtkPeer.freePort();
		DicomScpDaemonService scp = startScp(port, new HashMap<String, SOPHandler>());
		Events events = new Events();
		scp.addListener(events);
		try {
			// OTHER does not match the title SCP set by startScp, so the SCP rejects the
			// association.
			CEchoSCUFactory.executeCEcho("localhost", port, "OTHER", "ECHOSCU");
			fail();
		} catch (SCUException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("association reject received"));
			// A rejected association must report neither established nor stopped to listeners; 200
			// ms is the grace period for a late event.
			assertNull(events.seen.poll(200, TimeUnit.MILLISECONDS));
		} finally {
			scp.stop();
		}
	}

	/** a handler given for Verification is kept in place of the default one */
	@Test
	public void givenHandler() throws Exception {
		Map<String, SOPHandler> handlers = new HashMap<String, SOPHandler>();
		// The handler map is keyed by the SOP class UID string.
		handlers.put("1.2.840.10008.1.1", new SOPHandler() {
			public boolean handle(Association pAssociation, DicomObject pCommand) throws IOException, DicomException {
				// The non-zero status 0xC000 makes the echo fail with "non-success status",
				// whereas the default handler lets the echo test succeed, so the failure shows
				// that this handler ran.
				pAssociation.send(4097, DimseUtil.createResponse(pCommand, 0xC000), null);
				return true;
			}
		});
		int port = DcmtkPeer.freePort();
		DicomScpDaemonService scp = startScp(port, handlers);
		try {
			CEchoSCUFactory.executeCEcho("localhost", port, "SCP", "ECHOSCU");
			fail();
		} catch (SCUException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("non-success status"));
		} finally {
			scp.stop();
		}
	}

	/** an item of a type that it does not know in the A-ASSOCIATE-RQ is passed over */
	@Test
	public void requestWithAnItemOfAnotherType() throws Exception {
		int port = DcmtkPeer.freePort();
		DicomScpDaemonService scp = startScp(port, new HashMap<String, SOPHandler>());
		Socket socket = new Socket("localhost", port);
		try {
			Request request = new Request();
			request.setCalledTitle("SCP");
			request.setCallingTitle("ITEMSCU");
			request.addPresentationContext(1, 4097, new int[] { 8193 });
			ByteArrayOutputStream rq = new ByteArrayOutputStream();
			// No input stream is needed because AssociationIO only encodes the request into rq
			// here.
			new AssociationIO(null, rq).write(request);
			// an empty item of type 60H
			rq.write(new byte[] { 0x60, 0, 0, 0 });
			byte[] b = rq.toByteArray();
			// The PDU length is a big-endian int at offset 2 that counts everything after the
			// 6-byte header (type, reserved byte, length). It was written before the extra item,
			// so it is rewritten to cover the 4 added bytes: for a request of N bytes before the
			// item, the new value is N + 4 - 6.
			ByteBuffer.wrap(b).putInt(2, b.length - 6);
			// A read timeout makes the test fail instead of hanging if the SCP never answers.
			socket.setSoTimeout(10000);
			socket.getOutputStream().write(b);
			// The reply must be an Acknowledge, showing that the unknown item was skipped rather
			// than causing a reject or abort.
			assertTrue(new AssociationIO(socket.getInputStream(), socket.getOutputStream()).read() instanceof Acknowledge);
		} finally {
			socket.close();
			scp.stop();
		}
	}

	/** a request that comes a while after the connection is still answered */
	@Test
	public void slowRequest() throws Exception {
		int port = DcmtkPeer.freePort();
		DicomScpDaemonService scp = startScp(port, new HashMap<String, SOPHandler>());
		Socket socket = new Socket("localhost", port);
		try {
			// The socket stays idle for 200 ms before the association request is sent on it, so
			// the SCP must not drop a connection that is slow to start.
			Thread.sleep(200);
			// createCStoreSCU negotiates over the already open socket, here for the Verification
			// SOP class with Implicit VR Little Endian.
			assertNotNull(CStoreSCUFactory.createCStoreSCU(socket, "SLOWSCU", "SCP",
					(SOPClassUID) UID.getUIDEntry("1.2.840.10008.1.1"), TransferSyntax.ImplicitVRLittleEndianUID));
		} finally {
			socket.close();
			scp.stop();
		}
	}

	/** forceStop returns when the association ends by itself while the stop is pending */
	@Test(timeout = 20000)
	public void forceStopWhileHandling() throws Exception {
		final CountDownLatch handling = new CountDownLatch(1);
		Map<String, SOPHandler> handlers = new HashMap<String, SOPHandler>();
		handlers.put("1.2.840.10008.1.1", new SOPHandler() {
			public boolean handle(Association pAssociation, DicomObject pCommand) throws IOException, DicomException {
				// The latch tells the test that the handler is running; receiveCommand then keeps
				// the handler busy until the client closes its socket.
				handling.countDown();
				// until the peer closes the connection
				return pAssociation.receiveCommand() != null;
			}
		});
		int port = DcmtkPeer.freePort();
		DicomScpDaemonService scp = startScp(port, handlers);
		final Connection[] connection = new Connection[1];
		// An Events subclass captures the Connection of the established association so that
		// another thread can call forceStop on it.
		scp.addListener(new Events() {
			public void associationEstablished(Connection pConnection) {
				connection[0] = pConnection;
			}
		});
		try {
			// negociateAssociation returns the Association at index 0 and its Socket at index 1.
			Vector<?> answer = ProtocolTools.negociateAssociation("SCU", "SCP", "localhost", port, new int[] { 4097 },
					new int[][] { { 8193 } }, null);
			((Association) answer.get(0)).send(4097, DimseUtil.createEchoRequest(1, 4097), null);
			// forceStop is only called once the handler is inside receiveCommand.
			handling.await();
			Thread stopper = new Thread() {
				public void run() {
					connection[0].forceStop();
				}
			};
			// A daemon thread, so a forceStop that never returns cannot keep the JVM alive after
			// the test.
			stopper.setDaemon(true);
			stopper.start();
			// Waits until the stopper is parked in an untimed wait, meaning forceStop is pending.
			// A timed wait would show TIMED_WAITING, and this loop would then spin until the 20 s
			// test timeout.
			while (stopper.getState() != Thread.State.WAITING)
				Thread.sleep(10);
			((Socket) answer.get(1)).close();
			stopper.join(5000);
			// The stopper must have finished within 5 seconds of the close.
			assertFalse(stopper.isAlive());
		} finally {
			scp.stop();
		}
	}
}
