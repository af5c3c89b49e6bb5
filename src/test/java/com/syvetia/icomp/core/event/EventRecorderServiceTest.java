/*
 * Checks that EventRecorderService with a buffer of two keeps only the most recent events. After
 * stop, the file must hold them as one events element that XmlEventConverter can read back in
 * order.
 */
package com.syvetia.icomp.core.event;

import static org.junit.Assert.*;

import com.syvetia.icomp.core.event.xml.XmlEventConverter;

import java.io.File;
import java.io.FileReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EventRecorderServiceTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void writesTheLastEventsAsOneDocument() throws Exception {
		File file = new File(mFolder.getRoot(), "events.xml");
		XmlEventConverter converter = new XmlEventConverter();
		DefaultEventFactory f = new DefaultEventFactory(new SequenceNumberGenerator("ct"));
		EventRecorderService recorder = new EventRecorderService();
		recorder.setName("recorder");
		recorder.setFilename(file.getPath());
		recorder.setBufferSize(2);
		recorder.setXmlSerializer(converter);
		recorder.start();
		// Three events enter a buffer of two, so the first time event is expected to be gone and
		// events[1] and events[2] to remain in that order.
		Event[] events = { f.createTimeEvent("a"), f.createRequestEvent("a", "b", "go", 1), f.createTimeEvent("c") };
		for (Event e : events)
			recorder.receive(e);
		recorder.stop();

		XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
		p.setInput(new FileReader(file));
		p.nextTag();
		p.require(XmlPullParser.START_TAG, null, "events");
		assertEquals(events[1], converter.toEvent(p));
		assertEquals(events[2], converter.toEvent(p));
		// After the two events, only the closing events tag and the end of the document may
		// follow.
		assertEquals(XmlPullParser.END_TAG, p.nextTag());
		assertEquals(XmlPullParser.END_DOCUMENT, p.next());
	}
}
