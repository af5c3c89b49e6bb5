/*
 * Exercises C-FIND through CFindSCUFactory and CFindSCU against one dcmqrscp process shared by all
 * tests: start writes two objects into a db folder, indexes them with dcmqridx and serves them
 * under the called title QRSCP, and stop ends the process after the class. Each test collects its
 * responses with Responses, which records one letter per response, so the order of statuses is
 * asserted as a string. The tests cover a full find, a cancel in the middle of a find with the
 * association reused, a status of no known meaning, a refused presentation context and an unknown
 * called title.
 */
package com.garberex.dicom.scu;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.network.Dimse;

/**
 * Against dcmqrscp, with two patients in its index.
 */
public class CFindSCUFactoryTest {

	/**
	 * A class rule, because the db folder and configuration in it must live as long as the
	 * dcmqrscp process started once in start.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static DcmtkPeer dcmqrscp;

	@BeforeClass
	public static void start() throws Exception {
		File db = tmp.newFolder("db");
		// Command line for dcmqridx: the program, the db folder, then each file path appended by
		// the loop.
		List<String> index = new ArrayList<String>();
		index.add("dcmqridx");
		index.add(db.getPath());
		for (int i = 1; i <= 2; i++) {
			File file = new File(db, i + ".dcm");
			FileOutputStream out = new FileOutputStream(file);
			DcmtkPeer.object("P" + i, "1.2.3." + i).write(out, true);
			out.close();
			index.add(file.getPath());
		}
		// inheritIO sends the indexer's output to the test log; any exit status other than 0 fails
		// the setup before dcmqrscp starts.
		assertEquals(0, new ProcessBuilder(index).inheritIO().start().waitFor());
		File config = tmp.newFile("dcmqrscp.cfg");
		FileWriter writer = new FileWriter(config);
		// One AE title, QRSCP, served from the indexed db folder; the other tests call this title,
		// and wrongCalledTitle calls one absent from this table.
		writer.write("MaxPDUSize = 16384\nMaxAssociations = 4\nHostTable BEGIN\nHostTable END\n"
				+ "VendorTable BEGIN\nVendorTable END\nAETable BEGIN\nQRSCP " + db + " R (10, 10mb) ANY\nAETable END\n");
		writer.close();
		dcmqrscp = new DcmtkPeer(tmp.getRoot(), "dcmqrscp", "-c", config.getPath());
	}

	@AfterClass
	public static void stop() throws Exception {
		dcmqrscp.stop();
	}

	/** Patient Root Query/Retrieve Information Model - FIND */
	private static SOPClassUID patientRootFind() throws Exception {
		return (SOPClassUID) UID.getUIDEntry(4101);
	}

	/** all patients, with their IDs */
	private static DicomObject query() throws Exception {
		DicomObject query = new DicomObject();
		// A fresh object each call, so no test sees another's query; tag 148 is left null, and
		// find reads the patient ID of each match from that same tag.
		query.set(78, "PATIENT");
		query.set(148, null);
		return query;
	}

	/** notes P, S, F or C for each response */
	static class Responses implements CFindSCU.ResponseHandler {
		/**
		 * Letters in arrival order; the subclass in cancel reads its length to act on the first
		 * pending response only.
		 */
		final StringBuilder seen = new StringBuilder();

		public void pending(Dimse dimse) {
			seen.append('P');
		}

		public void success(Dimse dimse) {
			seen.append('S');
		}

		public void failed(Dimse dimse) {
			seen.append('F');
		}

		public void canceled(Dimse dimse) {
			seen.append('C');
		}
	}

	@Test
	public void find() throws Exception {
		Responses responses = new Responses();
		// The matches come back as a raw Collection, so each element is cast to DicomObject below.
		Collection matches = CFindSCUFactory.executeCFind("localhost", dcmqrscp.port, "QRSCP", "FINDSCU", patientRootFind(),
				query(), responses);
		// One pending response per patient, then the final success.
		assertEquals("PPS", responses.seen.toString());
		List<String> ids = new ArrayList<String>();
		for (Object match : matches)
			ids.add(((DicomObject) match).getS(148));
		// The order of matches is not asserted, so the IDs are sorted before comparing.
		Collections.sort(ids);
		assertEquals("[P1, P2]", ids.toString());
	}

	/**
	 * refused before a request; after it, matches are no longer kept and the find ends; the next
	 * find keeps its matches
	 */
	@Test
	public void cancel() throws Exception {
		// createCFindSCU opens the association without sending any request; the same scu runs both
		// finds below.
		final CFindSCU scu = CFindSCUFactory.createCFindSCU("localhost", dcmqrscp.port, "QRSCP", "FINDSCU", patientRootFind());
		try {
			// With no find in progress, ccancelfind must throw SCUException.
			scu.ccancelfind();
			fail();
		} catch (SCUException e) {
		}
		Responses responses = new Responses() {
			public void pending(Dimse dimse) {
				super.pending(dimse);
				try {
					// Cancels on the first pending response only; the checked exception is wrapped
					// because pending declares none.
					if (seen.length() == 1)
						scu.ccancelfind();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		// Matches that arrive after the cancel are not kept, so the result is empty.
		assertTrue(scu.cfind(query(), 0, responses).isEmpty());
		// The pattern accepts either a cancel or a success as the last response, so it holds
		// whichever of the two ends the find.
		assertTrue(responses.seen.toString(), responses.seen.toString().matches("P+[CS]"));
		// The same association carries a second find, which keeps both matches again.
		assertEquals(2, scu.cfind(query(), 0, new Responses()).size());
		// This test opened the association with createCFindSCU, so it releases it itself.
		SCUFactory.release(scu.getAssociationIO());
	}

	/** a status of no known meaning ends the find with an error: 0122, SOP class not supported */
	@Test
	public void unknownStatus() throws Exception {
		CFindSCU scu = CFindSCUFactory.createCFindSCU("localhost", dcmqrscp.port, "QRSCP", "FINDSCU", patientRootFind());
		try {
			// A second CFindSCU built on the first one's association, given 1 and a different SOP
			// class entry, 4097; its find must fail with SCUException about the status code.
			new CFindSCU(scu.getAssociationIO(), 1, (SOPClassUID) UID.getUIDEntry(4097)).cfind(query(), 0, new Responses());
			fail();
		} catch (SCUException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("unknown status code"));
		}
	}

	/** a refused context leaves no connection open */
	@Test
	public void refusedContext() throws Exception {
		// Sockets open before the attempt; after the refusal no socket may remain that was not
		// already open.
		Set<String> open = DcmtkPeer.openConnections();
		try {
			CFindSCUFactory.createCFindSCU("localhost", dcmqrscp.port, "QRSCP", "FINDSCU",
					(SOPClassUID) UID.getUIDEntry("1.2.840.10008.5.1.4.31"));
			fail();
		} catch (SCUException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("not accepted"));
		}
		assertTrue(open.containsAll(DcmtkPeer.openConnections()));
	}

	@Test
	public void wrongCalledTitle() throws Exception {
		try {
			// NOSUCHAE is not in the configured AE table, so the failure comes when the
			// association is requested, before any response reaches the handler.
			CFindSCUFactory.executeCFind("localhost", dcmqrscp.port, "NOSUCHAE", "FINDSCU", patientRootFind(), query(),
					new Responses());
			fail();
		} catch (SCUException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("association reject received"));
		}
	}
}
