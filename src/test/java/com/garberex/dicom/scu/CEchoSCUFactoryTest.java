/*
 * Runs C-ECHO through CEchoSCUFactory.executeCEcho in three settings: against a dcmtk storescp
 * that DcmtkPeer starts on a free port, against one whose profile file leaves the echo context
 * refused, and against a port with no listener.
 */
package com.garberex.dicom.scu;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.net.ConnectException;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CEchoSCUFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void echo() throws Exception {
		// DcmtkPeer appends the port as the last argument and returns only after a connection to
		// it succeeds, so the echo can start at once.
		DcmtkPeer peer = new DcmtkPeer(tmp.getRoot(), "storescp", "-aet", "STORESCP");
		try {
			CEchoSCUFactory.executeCEcho("localhost", peer.port, "STORESCP", "ECHOSCU");
		} finally {
			peer.stop();
		}
	}

	/** a refused context leaves no connection open */
	@Test
	public void refusedContext() throws Exception {
		File config = tmp.newFile("storescp.cfg");
		FileWriter writer = new FileWriter(config);
		writer.write("[[TransferSyntaxes]]\n[Explicit]\nTransferSyntax1 = LocalEndianExplicit\n[[PresentationContexts]]\n"
				+ "[Echo]\nPresentationContext1 = VerificationSOPClass\\Explicit\n[[Profiles]]\n[Explicit]\nPresentationContexts = Echo\n");
		writer.close();
		DcmtkPeer peer = new DcmtkPeer(tmp.getRoot(), "storescp", "-aet", "STORESCP", "-xf", config.getPath(), "Explicit");
		try {
			// Sockets open before the call; the containsAll check after it tolerates sockets that
			// closed meanwhile but no new one left open.
			Set<String> open = DcmtkPeer.openConnections();
			try {
				CEchoSCUFactory.executeCEcho("localhost", peer.port, "STORESCP", "ECHOSCU");
				fail();
			} catch (SCUException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith("not accepted"));
			}
			assertTrue(open.containsAll(DcmtkPeer.openConnections()));
		} finally {
			peer.stop();
		}
	}

	@Test(expected = ConnectException.class)
	public void noPeerListening() throws Exception {
		// freePort closes its own socket before returning, so nothing listens on that port and the
		// connect itself must fail with ConnectException rather than an SCUException.
		CEchoSCUFactory.executeCEcho("localhost", DcmtkPeer.freePort(), "STORESCP", "ECHOSCU");
	}
}
