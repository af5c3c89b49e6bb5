/*
 * Loads the property definition dictionary from class path XML. It checks definitions and
 * synonyms, type checks on created properties, and the two text editors. load() builds a fresh
 * dictionary on each call and is also used by XmlEventConverterTest.
 */
package com.syvetia.icomp.core.property;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;

public class PropertyTest {

	/**
	 * The resource and the property factory are both set before load() runs.
	 */
	public static XmlPropertyDefinitionDictionary load() throws Exception {
		XmlPropertyDefinitionDictionary d = new XmlPropertyDefinitionDictionary();
		d.setXmlResource(new ClassPathResource("com/syvetia/icomp/core/property/definitions.xml"));
		d.setPropertyFactory(new GenericPropertyFactory());
		d.load();
		return d;
	}

	@Test
	public void dictionaryLoadsDefinitionsAndSynonyms() throws Exception {
		XmlPropertyDefinitionDictionary d = load();
		PropertyDefinition gain = d.getPropertyDefinition("beam.gain");
		assertEquals(PropertyDefinition.Type.INTEGER, gain.getType());
		assertTrue(gain.isIndexed());
		assertEquals("gain", gain.getName());
		// property synonym, component synonym, and a synonym of a missing property is skipped
		assertEquals(PropertyDefinition.Type.DOUBLE, d.getPropertyDefinition("beam.i").getType());
		assertTrue(d.getPropertyDefinition("B.gain").isIndexed());
		assertNull(d.getPropertyDefinition("beam.lost"));
		assertNull(d.getPropertyDefinition("beam.none"));
		assertEquals(12, d.getPropertyDefinitions().size());
	}

	@Test
	public void propertiesAreTypeChecked() throws Exception {
		XmlPropertyDefinitionDictionary d = load();
		// An indexed definition takes a value and an index, here 4 at index 1.
		Property<Integer> g = d.getPropertyDefinition("beam.gain").createProperty(4, 1);
		assertEquals(4, g.getInt());
		assertEquals(1, g.getIndex());
		Date date = new Date(7L);
		Property<Date> start = d.getPropertyDefinition("beam.start").createProperty(date);
		// Changing the Date after creation leaves the property at 7, so the property keeps its own
		// copy.
		date.setTime(8L);
		assertEquals(7L, start.getValue().getTime());
		// Nested arrays print as bracketed lists, and a property that is not indexed shows index
		// -1.
		assertEquals("Property(id=beam.samples,index=-1,value=[1, [a]])",
			d.getPropertyDefinition("beam.samples").createProperty(new Object[] { 1, new String[] { "a" } }).toString());
		try {
			// Accessors are typed: an INTEGER property refuses getLong with IllegalStateException.
			g.getLong();
			fail("wrong accessor");
		} catch (IllegalStateException e) {
			// expected
		}
		// Each pair is an id and a value of a type its definition refuses, such as a Character for
		// a label or a primitive int[] for samples.
		Object[][] wrong = { { "beam.current", 1 }, { "beam.label", 'c' }, { "beam.samples", new int[1] } };
		for (Object[] w : wrong)
			try {
				d.getPropertyDefinition((String) w[0]).createProperty(w[1]);
				fail("wrong type for " + w[0]);
			} catch (IllegalArgumentException e) {
				// expected
			}
		try {
			// An indexed definition refuses the form without an index.
			d.getPropertyDefinition("beam.gain").createProperty(4);
			fail("missing index");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void editorsParseTheirTextForms() throws Exception {
		XmlPropertyDefinitionDictionary d = load();
		PropertyDefinitionEditor de = new PropertyDefinitionEditor(d);
		// Surrounding spaces are trimmed; an unknown id gives null rather than an exception.
		de.setAsText(" beam.current ");
		assertSame(d.getPropertyDefinition("beam.current"), de.getValue());
		de.setAsText("beam.unknown");
		assertNull(de.getValue());

		PropertyInfoEditor ie = new PropertyInfoEditor(d);
		// The form is owner#id[index], with spaces allowed inside the brackets; getAsText gives it
		// back without them.
		ie.setAsText("doc#B.gain[ 3 ]");
		PropertyInfo pi = (PropertyInfo) ie.getValue();
		assertEquals("doc", pi.getOwner());
		assertEquals(3, pi.getIndex());
		assertEquals("doc#B.gain[3]", ie.getAsText());
		ie.setAsText("doc#beam.label");
		assertEquals("doc#beam.label", ie.getAsText());
		ie.setAsText("doc#beam.unknown");
		assertNull(ie.getValue());
		// A missing owner, an index that is not a number, and an index on a definition that is not
		// indexed are all refused.
		for (String bad : new String[] { "beam.label", "doc#beam.gain[x]", "doc#beam.label[2]" })
			try {
				ie.setAsText(bad);
				fail(bad);
			} catch (IllegalArgumentException e) {
				// expected
			}
	}
}
