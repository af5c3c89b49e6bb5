/*
 * Checks that XmlEventConverter writes eleven events made by DefaultEventFactory, one per factory
 * call, to XML and reads them back without loss. It also checks that the system event dictionary
 * picks its texts by locale. Both dictionaries load from class path XML, through systemEvents here
 * and PropertyTest.load(). Each event goes out, comes back, and is compared by equality, by
 * toString and by a second serialisation. XML that is malformed or cannot be resolved, and an
 * event kind the converter does not know, must end in IllegalArgumentException.
 */
package com.syvetia.icomp.core.event.xml;

import static org.junit.Assert.*;

import com.syvetia.icomp.core.event.DefaultEventFactory;
import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.RequestEvent;
import com.syvetia.icomp.core.event.SequenceNumberGenerator;
import com.syvetia.icomp.core.event.SystemEvent;
import com.syvetia.icomp.core.event.XmlSystemEventDictionary;
import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.property.PropertyTest;
import com.syvetia.icomp.core.property.XmlPropertyDefinitionDictionary;
import com.syvetia.icomp.core.util.UtilTest;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;

public class XmlEventConverterTest {

	/**
	 * The resource and locale are set before load() runs, and the loaded dictionary is returned.
	 */
	static XmlSystemEventDictionary systemEvents(Locale pLocale) throws Exception {
		XmlSystemEventDictionary d = new XmlSystemEventDictionary();
		d.setXmlResource(new ClassPathResource("com/syvetia/icomp/core/event/system-events.xml"));
		d.setLocale(pLocale);
		d.load();
		return d;
	}

	@Test
	public void everyEventKindRoundTrips() throws Exception {
		XmlPropertyDefinitionDictionary pdd = PropertyTest.load();
		XmlSystemEventDictionary sed = systemEvents(Locale.FRENCH);
		// Factory and converter share the French dictionary, so the check on the X1 description
		// below expects the French format applied to the argument Z, giving "Axe Z".
		DefaultEventFactory f = new DefaultEventFactory(new SequenceNumberGenerator("ct"));
		f.setSystemEventDictionary(sed);
		XmlEventConverter c = new XmlEventConverter(pdd, sed);

		// A Long and a Boolean test that typed map values keep their types in XML.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("n", 3L);
		values.put("ok", true);
		Set<Property<?>> props = new HashSet<Property<?>>();
		// The properties cover a double, an indexed int (value 7 at index 2), text holding "<"
		// that XML must escape, a date and a nested object array.
		props.add(pdd.getPropertyDefinition("beam.current").createProperty(1.5));
		props.add(pdd.getPropertyDefinition("beam.gain").createProperty(7, 2));
		props.add(pdd.getPropertyDefinition("B.label").createProperty("x<y"));
		props.add(pdd.getPropertyDefinition("beam.start").createProperty(new Date(1000L)));
		props.add(pdd.getPropertyDefinition("beam.samples").createProperty(new Object[] { 1, "s" }));
		// The parameters mix an int, a string, a date, a nested array and a BigDecimal; index 4 is
		// the BigDecimal checked after the loop.
		RequestEvent req = f.createRequestEvent("a", "b", "go", 1, "two", new Date(5L),
			new Object[] { 2.5, new Object[] { false } }, new BigDecimal("1.25"), values);
		Event[] events = { req, f.createResponseEvent("b", req, true, "bad"), f.createListenerEvent("a", "moved", 4),
			f.createSystemEvent("a", "X1", "Z"), f.createPublishPropertiesEvent("a", "b"),
			f.createPropertiesValueEvent("a", props), f.createSetPropertiesEvent("a", "b", props),
			f.createPropertiesChangedEvent("a", props), f.createTimeEvent("a"),
			f.createAcquisitionOverEvent("a", f.createTimeEvent("s")), f.createValueChangedEvent("a", values) };
		// The third check shows that serialising is stable: the rebuilt event gives exactly the
		// same XML.
		for (Event e : events) {
			String xml = c.fromEvent(e);
			Event back = c.toEvent(xml);
			// The XML is passed as the message, so a failure prints the document that did not
			// round-trip.
			assertEquals(xml, e, back);
			assertEquals(xml, e.toString(), back.toString());
			assertEquals(xml, c.fromEvent(back));
		}
		assertEquals("Axe Z", ((SystemEvent) c.toEvent(c.fromEvent(events[3]))).getDescription());
		assertEquals(new BigDecimal("1.25"), ((RequestEvent) c.toEvent(c.fromEvent(req))).getParameters()[4]);

		// The bad inputs are an unknown root element, a system event code missing from the
		// dictionary, a property id missing from the definitions, and a listener event whose
		// argument is a UtilTest.Bean, which fromEvent writes but toEvent refuses.
		for (String bad : new String[] { "<nothing/>", c.fromEvent(events[3]).replace("X1", "X9"),
			c.fromEvent(events[5]).replace("beam.current", "beam.nope"),
			c.fromEvent(f.createListenerEvent("a", "moved", new UtilTest.Bean())) })
			try {
				c.toEvent(bad);
				fail(bad);
			} catch (IllegalArgumentException ex) {
				// expected
			}
		try {
			// The converter wraps the failure, so the text "Unknown event kind" is on the cause
			// and not on the IllegalArgumentException itself.
			c.fromEvent(f.createExecutableInternalEvent(new Thread()));
			fail("internal event");
		} catch (IllegalArgumentException ex) {
			assertTrue(ex.getCause().getMessage().startsWith("Unknown event kind"));
		}
	}

	@Test
	public void systemEventDictionaryFallsBackToEnglish() throws Exception {
		// German lookups give the English texts. The French dictionary also gives English for X2,
		// while X1 was French above, so the fallback works per code.
		XmlSystemEventDictionary d = systemEvents(Locale.GERMAN);
		assertEquals("Axis %s", d.getDescriptionFormat("X1"));
		assertEquals(SystemEvent.Level.INFO, d.getLevel("X2"));
		assertEquals("Ready", systemEvents(Locale.FRENCH).getDescriptionFormat("X2"));
	}
}
