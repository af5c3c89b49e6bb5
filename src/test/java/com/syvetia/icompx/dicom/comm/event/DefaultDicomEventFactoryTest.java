/*
 * Checks the DIMSE events built by DefaultDicomEventFactory. Each event is checked for its type,
 * origin, target, abstract syntax, command field, message ID, and whether a data set follows, plus
 * some command and data set elements. A new sequence generator is set before each test, and the
 * expected message IDs 1, 3, 5, 7 and 9 advance by two from one event to the next.
 */
package com.syvetia.icompx.dicom.comm.event;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.scu.DcmtkPeer;
import com.syvetia.icomp.core.event.SequenceNumberGenerator;

public class DefaultDicomEventFactoryTest {

	/**
	 * JUnit makes a new test instance per test, so each test starts with a fresh factory and beam.
	 */
	private DefaultDicomEventFactory mFactory = new DefaultDicomEventFactory();
	private DicomObject mPlan;
	private DicomObject mBeam = new DicomObject();

	@Before
	public void setUp() throws Exception {
		mFactory.setEventIdGenerator(new SequenceNumberGenerator("test"));
		// an RT Ion Plan
		mPlan = DcmtkPeer.object("P1", "1.2.3.1");
		mPlan.set(62, "1.2.840.10008.5.1.4.1.1.481.8");
		// Beam Number
		mBeam.set(913, new Integer(2));
	}

	/** type, origin, target, abstract syntax, command field, Message ID, whether data follows */
	private static String describe(DimseEvent pEvent) throws Exception {
		// The command field is printed in hex, so "4224 1" means abstract syntax 4224 with command
		// field 0x1.
		DicomObject command = pEvent.getCommand();
		return pEvent.getType() + " " + pEvent.getOrigin() + ">" + pEvent.getTarget() + " " + pEvent.getAbstractSyntaxUid()
				+ " " + Integer.toHexString(command.getI(3)) + " #" + command.getI(4) + " " + (pEvent.getData() != null);
	}

	@Test
	public void events() throws Exception {
		DimseEvent store = mFactory.createStorePlanRequestEvent("A", "B", mPlan, "SCP");
		assertEquals("DICOM_MSG_EVENT A>B 4224 1 #1 true", describe(store));
		// Command elements 1, 13 and 22 carry the plan's SOP class UID, its instance UID and the
		// title passed last to the factory.
		assertEquals("1.2.840.10008.5.1.4.1.1.481.8 1.2.3.1 SCP", store.getCommand().getS(1) + " "
				+ store.getCommand().getS(13) + " " + store.getCommand().getS(22));
		assertEquals("DICOM_MSG_EVENT A>B 4225 140 #3 true",
				describe(mFactory.createNCreateEvent("A", "B", mPlan, mBeam, 4225, "1.2.3.9")));
		// This delete request carries no data set, so the last part of the description is false.
		DimseEvent delete = mFactory.createNDeleteRequestEvent("A", "B", 4100, 4099, "1.2.3.9");
		assertEquals("DICOM_MSG_EVENT A>B 4100 150 #5 false", describe(delete));
		assertEquals("1.2.840.10008.1.20.1 1.2.3.9", delete.getCommand().getS(2) + " " + delete.getCommand().getS(14));
		// Action type 1 goes into command element 17, and null data gives no data set.
		DimseEvent action = mFactory.createNActionRequestEvent("A", "B", 4099, "1.2.3.9", 1, null);
		assertEquals("DICOM_MSG_EVENT A>B 4099 130 #7 false", describe(action));
		assertEquals(1, action.getCommand().getI(17));
		assertEquals("DICOM_MSG_EVENT A>B 4097 30 #9 false", describe(mFactory.createEchoRequestEvent("A", "B", 4097)));
	}

	@Test
	public void protonStatusDataSet() throws Exception {
		// The status data set gets a different SOP class from the plan, the instance UID passed
		// in, and patient values from the plan; element 1076 holds the beam number 2 from mBeam.
		DicomObject data = DefaultDicomEventFactory.createProtonStatusDataSet(mPlan, mBeam, 4225, "1.2.3.9");
		assertEquals("1.2.840.10008.5.1.4.1.1.481.9 1.2.3.9 Doe^P1 P1 OT 2",
				data.getS(62) + " " + data.getS(63) + " " + data.getS(147) + " " + data.getS(148) + " " + data.getS(81) + " "
						+ data.getI(1076));
		// Referenced RT Plan Sequence: the plan's SOP class and instance
		DicomObject plan = (DicomObject) data.get(1074);
		assertEquals("1.2.840.10008.5.1.4.1.1.481.8 1.2.3.1", plan.getS(115) + " " + plan.getS(116));
	}
}
