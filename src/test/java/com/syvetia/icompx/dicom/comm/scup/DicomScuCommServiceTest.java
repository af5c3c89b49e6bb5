/*
 * Runs the SCU communication service against an SCP daemon started through
 * DicomScpDaemonServiceTest. It feeds the service a C-ECHO request event and checks the event
 * published in reply, or the error event when no SCP listens. The service publishes through a stub
 * EventBus that puts every event into a blocking queue, which each test polls for up to 10
 * seconds.
 */
package com.syvetia.icompx.dicom.comm.scup;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.garberex.dicom.scu.DcmtkPeer;
import com.syvetia.icomp.core.event.DefaultEventFactory;
import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.EventBus;
import com.syvetia.icomp.core.event.RequestEvent;
import com.syvetia.icomp.core.event.SequenceNumberGenerator;
import com.syvetia.icompx.dicom.comm.event.DefaultDicomEventFactory;
import com.syvetia.icompx.dicom.comm.event.DimseEvent;
import com.syvetia.icompx.dicom.comm.handlers.SOPHandler;

public class DicomScuCommServiceTest {

	/**
	 * Filled from the service's threads; a blocking queue lets the test wait for the reply.
	 */
	private final BlockingQueue<Event> mPublished = new LinkedBlockingQueue<Event>();
	private final DefaultDicomEventFactory mDicomEvents = new DefaultDicomEventFactory();

	/** a started service that sends C-ECHO to "SCP" on the port and publishes into mPublished */
	private DicomScuCommService start(int pPort) {
		// One generator is given to both event factories, so the DICOM events and the generic
		// events take their ids from the same sequence.
		SequenceNumberGenerator generator = new SequenceNumberGenerator("test");
		mDicomEvents.setEventIdGenerator(generator);
		ConnectionSettingsAsScu settings = new ConnectionSettingsAsScu();
		settings.setCallingTitle("SCU");
		settings.setRemoteTitle("SCP");
		settings.setHost("localhost");
		settings.setPort(pPort);
		// These syntaxes form one presentation context, the same values the daemon test offers on
		// its raw association.
		settings.setAbstractSyntaxes(new int[] { 4097 });
		settings.setTransferSyntaxes(new int[][] { { 8193 } });
		DicomScuCommService scu = new DicomScuCommService();
		scu.setName("scu");
		scu.setConnectionSettings(settings);
		scu.setDicomEventFactory(mDicomEvents);
		scu.setEventFactory(new DefaultEventFactory(generator));
		scu.setEventBus(new EventBus() {
			public void publish(Event pEvent) {
				mPublished.add(pEvent);
			}
		});
		scu.start();
		return scu;
	}

	@Test
	public void echo() throws Exception {
		int port = DcmtkPeer.freePort();
		DicomScpDaemonService scp = DicomScpDaemonServiceTest.startScp(port, new HashMap<String, SOPHandler>());
		DicomScuCommService scu = start(port);
		try {
			// The request is addressed from caller to scu; the reply must come back with origin
			// and target swapped.
			scu.receive(mDicomEvents.createEchoRequestEvent("caller", "scu", 4097));
			DimseEvent reply = (DimseEvent) mPublished.poll(10, TimeUnit.SECONDS);
			assertEquals("scu>caller", reply.getOrigin() + ">" + reply.getTarget());
			// C-ECHO-RSP, success
			assertEquals(0x8030, reply.getCommand().getI(3));
			assertEquals(0, reply.getCommand().getI(9));
		} finally {
			scu.stop();
			scp.stop();
		}
	}

	@Test
	public void peerDown() throws Exception {
		DicomScuCommService scu = start(DcmtkPeer.freePort());
		try {
			scu.receive(mDicomEvents.createEchoRequestEvent("caller", "scu", 4097));
			// No SCP listens on the fresh free port, so connecting fails. The service then
			// publishes a RequestEvent with operation dicomCommException back to caller instead of
			// a DimseEvent.
			RequestEvent error = (RequestEvent) mPublished.poll(10, TimeUnit.SECONDS);
			assertEquals("scu>caller dicomCommException", error.getOrigin() + ">" + error.getTarget() + " "
					+ error.getOperation());
		} finally {
			scu.stop();
		}
	}
}
