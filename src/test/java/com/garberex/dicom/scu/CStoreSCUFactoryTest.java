/*
 * Tests C-STORE through CStoreSCUFactory against a fresh storescp for each test, run by DcmtkPeer
 * in the test's temporary folder. storescp writes each received object into that folder, and
 * stored reads it back by SOP instance UID so the assertions compare what actually arrived. The
 * cases cover the command-line main, pixel data spread over several PDUs, aborts by the peer, a
 * refused transfer syntax, and two stores in a row.
 */
package com.garberex.dicom.scu;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.network.Command;

public class CStoreSCUFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The five fixed arguments name the AE title STORESCP and send output to the temporary folder
	 * with -od; the test's options follow, and DcmtkPeer then appends the port last.
	 */
	private DcmtkPeer storescp(String... options) throws Exception {
		String[] command = new String[options.length + 5];
		System.arraycopy(new String[] { "storescp", "-aet", "STORESCP", "-od", tmp.getRoot().getPath() }, 0, command, 0, 5);
		System.arraycopy(options, 0, command, 5, options.length);
		return new DcmtkPeer(tmp.getRoot(), command);
	}

	/** @return the object that the peer stored */
	private DicomObject stored(String sopInstanceUid) throws Exception {
		// Files are found as SC. followed by the SOP instance UID, so each object read back needs
		// its own UID.
		FileInputStream in = new FileInputStream(new File(tmp.getRoot(), "SC." + sopInstanceUid));
		try {
			return new DicomReader().read(in, true);
		} finally {
			in.close();
		}
	}

	@Test
	public void mainStoresFile() throws Exception {
		File file = tmp.newFile("in.dcm");
		FileOutputStream out = new FileOutputStream(file);
		DcmtkPeer.object("P1", "1.2.3.1").write(out, true);
		out.close();
		DcmtkPeer peer = storescp();
		try {
			// The arguments are host, port, the two AE titles and the file path, all as strings.
			CStoreSCUFactory.main(new String[] { "localhost", String.valueOf(peer.port), "STORESCU", "STORESCP", file.getPath() });
		} finally {
			peer.stop();
		}
		// Read only after stop in finally, once the storescp process has ended.
		DicomObject stored = stored("1.2.3.1");
		assertEquals("Doe^P1", stored.getS(147));
		assertEquals("P1", stored.getS(148));
		assertEquals("1.2.3.1.1", stored.getS(425));
	}

	/** pixel data of several PDUs */
	@Test
	public void storeObject() throws Exception {
		DicomObject object = DcmtkPeer.object("P2", "1.2.3.2");
		// The single non-zero last byte, 7, makes a lost or shifted tail show up in the array
		// comparison below.
		byte[] pixels = new byte[100000];
		pixels[99999] = 7;
		object.set(1184, pixels);
		DcmtkPeer peer = storescp();
		Command response;
		try {
			response = CStoreSCUFactory.executeCStore("localhost", peer.port, "STORESCU", "STORESCP", object,
					TransferSyntax.ExplicitVRLittleEndianUID);
		} finally {
			peer.stop();
		}
		assertEquals(0x8001, response.getCommandType());
		assertEquals(0, response.getStatus());
		DicomObject stored = stored("1.2.3.2");
		// The stored file records the transfer syntax of the store, so the explicit little endian
		// UID passed above must come back in its file meta.
		assertEquals("1.2.840.10008.1.2.1", stored.getFileMetaInformation().getS(31));
		assertEquals("P2", stored.getS(148));
		assertArrayEquals(pixels, (byte[]) stored.get(1184));
	}

	@Test
	public void abort() throws Exception {
		// With --abort-after, the peer's abort must reach the client as an SCUException instead of
		// a normal response.
		DcmtkPeer peer = storescp("--abort-after");
		try {
			CStoreSCUFactory.executeCStore("localhost", peer.port, "STORESCU", "STORESCP", DcmtkPeer.object("P3", "1.2.3.3"),
					TransferSyntax.ImplicitVRLittleEndianUID);
			fail();
		} catch (SCUException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("abort received"));
		} finally {
			peer.stop();
		}
	}

	/** a refused context, or an abort while the data go out, leaves no connection open */
	@Test
	public void failuresCloseTheConnection() throws Exception {
		DcmtkPeer peer = storescp();
		try {
			Set<String> open = DcmtkPeer.openConnections();
			try {
				CStoreSCUFactory.executeCStore("localhost", peer.port, "STORESCU", "STORESCP", DcmtkPeer.object("P6", "1.2.3.6"),
						(TransferSyntaxUID) UID.getUIDEntry("1.2.840.10008.1.2.4.50"));
				fail();
			} catch (SCUException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith("not accepted"));
			}
			assertTrue(open.containsAll(DcmtkPeer.openConnections()));
		} finally {
			peer.stop();
		}
		DicomObject object = DcmtkPeer.object("P7", "1.2.3.7");
		// Ten million bytes keep the transfer running long enough for --abort-during to cut it,
		// which surfaces as a plain IOException.
		object.set(1184, new byte[10000000]);
		// peer is reassigned, so the finally below stops this second process; the first was
		// already stopped.
		peer = storescp("--abort-during");
		try {
			Set<String> open = DcmtkPeer.openConnections();
			try {
				CStoreSCUFactory.executeCStore("localhost", peer.port, "STORESCU", "STORESCP", object,
						TransferSyntax.ImplicitVRLittleEndianUID);
				fail();
			} catch (IOException e) {
			}
			assertTrue(open.containsAll(DcmtkPeer.openConnections()));
		} finally {
			peer.stop();
		}
	}

	/** the peer serves one association at a time: each call closes its connection */
	@Test(timeout = 20000)
	public void storesInARow() throws Exception {
		DcmtkPeer peer = storescp();
		try {
			for (int i = 4; i <= 5; i++) {
				// Each store must return status 0; distinct UIDs keep the two files from
				// overwriting each other.
				assertEquals(0, CStoreSCUFactory.executeCStore("localhost", peer.port, "STORESCU", "STORESCP",
						DcmtkPeer.object("P" + i, "1.2.3." + i), TransferSyntax.ImplicitVRLittleEndianUID).getStatus());
			}
		} finally {
			peer.stop();
		}
		// Only the second object is read back; it could be stored only after the first association
		// had closed.
		assertEquals("P5", stored("1.2.3.5").getS(148));
	}
}
