/*
 * Drives ProtocolTools against a DICOM SCP service started once for the class, whose handlers
 * record each request in seen, and against dcmqrscp for C-MOVE. The tests cover C-STORE, the
 * N-services on one association, a move that makes dcmqrscp store onto the SCP, an association the
 * peer rejects, and a negotiation refused before anything is sent. seen is cleared before each
 * test, so each assertion sees only that test's requests.
 */
package com.syvetia.icompx.dicom.comm;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.network.Association;
import com.garberex.dicom.network.DimseUtil;
import com.garberex.dicom.scu.DcmtkPeer;
import com.syvetia.icompx.dicom.comm.handlers.SOPHandler;
import com.syvetia.icompx.dicom.comm.scup.DicomScpDaemonService;
import com.syvetia.icompx.dicom.comm.scup.DicomScpDaemonServiceTest;

/**
 * Against the project's SCP, with handlers for Secondary Capture storage and Modality Performed
 * Procedure Step (4100), and against dcmqrscp for C-MOVE.
 */
public class ProtocolToolsTest {

	/**
	 * One folder serves the whole class and holds the dcmqrscp database and its configuration.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** what the handlers received: the request and the Patient ID of its data set */
	static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The port is chosen once at class start and used by all tests.
	 */
	private static int scpPort;
	private static DicomScpDaemonService scp;

	/** answers with success; N-GET with a data set */
	static class Handler implements SOPHandler {
		/**
		 * This is the SOP class the handler puts on its responses.
		 */
		private final int mSopClass;

		Handler(int pSopClass) {
			mSopClass = pSopClass;
		}

		/**
		 * The data set is read before answering and is null when none came. The command type and
		 * the data set's Patient ID are recorded, then a response with status 0 is sent.
		 */
		public boolean handle(Association pAssociation, DicomObject pCommand) throws IOException, DicomException {
			DicomObject data = pAssociation.receiveData();
			seen.add(ProtocolTools.getCommandTypeDescription(pCommand.getI(3)) + (data == null ? "" : " " + data.getS(148)));
			DicomObject reply = null;
			// This is the N-GET case from the class comment; its reply carries a data set with
			// Patient ID P9.
			if (pCommand.getI(3) == 0x0110) {
				reply = new DicomObject();
				reply.set(148, "P9");
			}
			pAssociation.send(mSopClass, DimseUtil.createResponse(pCommand, 0), reply);
			return true;
		}
	}

	@BeforeClass
	public static void startScp() throws Exception {
		Map<String, SOPHandler> handlers = new HashMap<String, SOPHandler>();
		handlers.put("1.2.840.10008.5.1.4.1.1.7", new Handler(4141));
		handlers.put("1.2.840.10008.3.1.2.3.3", new Handler(4100));
		scpPort = DcmtkPeer.freePort();
		scp = DicomScpDaemonServiceTest.startScp(scpPort, handlers);
	}

	@AfterClass
	public static void stopScp() {
		scp.stop();
	}

	/**
	 * Handlers add to a list shared across tests, so it is emptied before each one.
	 */
	@Before
	public void clear() {
		seen.clear();
	}

	@Test
	public void store() throws Exception {
		StorageResult result = ProtocolTools.sendStoreRequest(DcmtkPeer.object("P1", "1.2.3.1"), "SCU", "SCP", "localhost",
				scpPort, null);
		assertEquals(StorageResult.SUCCESS, result.getStatus());
		assertEquals("[C_STORE_REQUEST P1]", seen.toString());
	}

	/**
	 * The timeout ends the test if an association hangs.
	 */
	@Test(timeout = 20000)
	public void nServices() throws Exception {
		// The answer holds the association at index 0 and its socket at index 1; the two arrays
		// have one entry each.
		Vector<?> answer = ProtocolTools.negociateAssociation("SCU", "SCP", "localhost", scpPort, new int[] { 4100 },
				new int[][] { { 8193 } }, null);
		Association association = (Association) answer.get(0);
		DicomObject attributes = new DicomObject();
		attributes.set(148, "P1");
		// Message IDs 1 to 5 follow one another on the same association.
		assertEquals(0, ProtocolTools.sendNCreateRequest(association, 1, 4100, "1.2.3.9", attributes).getI(9));
		assertEquals(0, ProtocolTools.sendNSetRequest(association, 2, 4100, "1.2.3.9", attributes)[0].getI(9));
		// With a null map no data set is sent, so the handler records no Patient ID and element 1
		// of the result is null.
		assertNull(ProtocolTools.sendNSetRequest(association, 3, 4100, "1.2.3.9", (Map<?, ?>) null)[1]);
		DicomObject[] got = ProtocolTools.sendNGetRequest(association, 4, 4100, "1.2.3.9", new int[] { 148 });
		// Element 1 of the N-GET result is the handler's reply data set, carrying P9.
		assertEquals("P9", got[1].getS(148));
		assertEquals(0, ProtocolTools.sendNDeleteRequest(association, 5, 4100, "1.2.3.9").getI(9));
		// The socket from the same answer is passed so the association can be released on it.
		ProtocolTools.releaseAssociation(association, (Socket) answer.get(1));
		assertEquals("[N_CREATE_REQUEST P1, N_SET_REQUEST P1, N_SET_REQUEST, N_GET_REQUEST, N_DELETE_REQUEST]",
				seen.toString());
	}

	/** dcmqrscp moves its object to the project's SCP */
	@Test
	public void move() throws Exception {
		File db = tmp.newFolder("db");
		File file = new File(db, "1.dcm");
		FileOutputStream out = new FileOutputStream(file);
		DcmtkPeer.object("P1", "1.2.3.1").write(out, true);
		out.close();
		// dcmqridx adds the file to the db folder's index and must exit with 0.
		assertEquals(0, new ProcessBuilder("dcmqridx", db.getPath(), file.getPath()).inheritIO().start().waitFor());
		File config = tmp.newFile("dcmqrscp.cfg");
		FileWriter writer = new FileWriter(config);
		// The host table maps the title SCP to localhost on scpPort, so dcmqrscp can open a store
		// association to the project's SCP; QRSCP serves the db folder.
		writer.write("MaxPDUSize = 16384\nMaxAssociations = 4\nHostTable BEGIN\nscp = (SCP, localhost, " + scpPort
				+ ")\nHostTable END\nVendorTable BEGIN\nVendorTable END\nAETable BEGIN\nQRSCP " + db
				+ " R (10, 10mb) ANY\nAETable END\n");
		writer.close();
		DcmtkPeer dcmqrscp = new DcmtkPeer(tmp.getRoot(), "dcmqrscp", "-c", config.getPath());
		try {
			// The test expects a return of 0 from the move.
			assertEquals(0, ProtocolTools.sendMoveRequest("SCU", "QRSCP", "localhost", dcmqrscp.port, null, 4102, "P1", null,
					null, null, "SCP", 4102, "PATIENT", 1, 0));
		} finally {
			dcmqrscp.stop();
		}
		// The moved object reaches the project's SCP as a C-STORE with Patient ID P1.
		assertEquals("[C_STORE_REQUEST P1]", seen.toString());
	}

	/** the connection ends at an A-ASSOCIATE-RJ, without any answer */
	@Test
	public void reject() throws Exception {
		// A stand-alone peer on a free port runs on its own thread through the FutureTask.
		final ServerSocket server = new ServerSocket(0);
		FutureTask<Integer> peer = new FutureTask<Integer>(new Callable<Integer>() {
			public Integer call() throws Exception {
				Socket socket = server.accept();
				socket.setSoTimeout(5000);
				DataInputStream in = new DataInputStream(socket.getInputStream());
				// This skips two bytes, then reads a four-byte length and that many bytes, so the
				// whole request is consumed before the reply.
				in.readFully(new byte[2]);
				in.readFully(new byte[in.readInt()]);
				// permanent, by the service user: called title not recognized
				socket.getOutputStream().write(new byte[] { 3, 0, 0, 0, 0, 4, 0, 1, 1, 7 });
				// After the reject this read must give -1, meaning the client closed without
				// sending anything more.
				return in.read();
			}
		});
		new Thread(peer).start();
		// negociateAssociation gives null when the peer rejects.
		assertNull(ProtocolTools.negociateAssociation("SCU", "OTHER", "localhost", server.getLocalPort(),
				new int[] { 4097 }, new int[][] { { 8193 } }, null));
		assertEquals(-1, peer.get().intValue());
		server.close();
	}

	/** arrays of different lengths: nothing is sent and the connection ends */
	@Test
	public void mismatch() throws Exception {
		ServerSocket server = new ServerSocket(0);
		assertNull(ProtocolTools.negociateAssociation("SCU", "SCP", "localhost", server.getLocalPort(),
				new int[] { 4097 }, new int[0][], null));
		// Accepting after the call returns works because the connection waits in the backlog; a
		// read of -1 shows it closed without sending a byte.
		Socket socket = server.accept();
		socket.setSoTimeout(5000);
		assertEquals(-1, socket.getInputStream().read());
		socket.close();
		server.close();
	}
}
