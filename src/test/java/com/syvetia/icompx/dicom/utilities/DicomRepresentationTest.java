/*
 * Checks the text and XML dumps of DicomRepresentation on objects with a private double tag, a
 * string that needs escaping, a nested sequence and an AT value, plus the helpers for raw bytes,
 * command type names and hex. toString(o, false) gives the text dump; toString(o) and toString(o,
 * true) give the XML one.
 */
package com.syvetia.icompx.dicom.utilities;

import static org.junit.Assert.*;

import com.garberex.dicom.ATValue;
import com.garberex.dicom.DicomObject;
import com.syvetia.icompx.dicom.utilities.jdt.DicomUtilities;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class DicomRepresentationTest {

	@Test
	public void dumpsAsTextAndXml() throws Exception {
		DicomObject o = new DicomObject();
		// Registers (0009,1001) with VR code 20, which the dump shows as FD; the returned int then
		// serves as the tag.
		int fd = DicomUtilities.addDDictEntry(0x0009, 0x1001, 20, "Test Double");
		o.set(fd, Double.valueOf(1.5));
		o.append(fd, Double.valueOf(2.5));
		// Although inserted after the private tag, this element is listed first: both dumps list
		// elements in tag order, (0008,1030) before (0009,1001) before (300A,0070).
		o.set(99, "a<b");
		DicomObject item = new DicomObject();
		item.set(892, Integer.valueOf(7));
		o.append(891, item);
		// The text dump wraps "a<b" in CDATA, shows multiple values as "[v  / v ]" and indents
		// each nesting level three more spaces. Names are the descriptions with spaces turned into
		// underscores, as Test_Double shows.
		assertEquals("(0008,1030)LO Study_Description : <![CDATA[a<b]]>\n"
				+ "(0009,1001)FD Test_Double : [1.5  / 2.5 ]\n"
				+ "(300A,0070)SQ Fraction_Group_Sequence : BEGIN ..............\n"
				+ "   ************* ITEM 0 of Fraction_Group_Sequence\n"
				+ "      (300A,0071)IS Fraction_Group_Number : 7\n"
				+ "   *********** ITEM END\n"
				+ "Fraction_Group_Sequence END ................\n", DicomRepresentation.toString(o, false));
		assertEquals("<DicomObject>\n"
				+ "   <Study_Description group=\"0008\" element=\"1030\" type=\"LO\"><![CDATA[a<b]]></Study_Description>\n"
				+ "   <Test_Double group=\"0009\" element=\"1001\" type=\"FD\">[1.5  / 2.5 ]</Test_Double>\n"
				+ "   <Fraction_Group_Sequence group=\"300A\" element=\"0070\" type=\"SQ\">\n"
				+ "      <item from=\"Fraction_Group_Sequence\">\n"
				+ "         <Fraction_Group_Number group=\"300A\" element=\"0071\" type=\"IS\">7</Fraction_Group_Number>\n"
				+ "      </item>\n"
				+ "   </Fraction_Group_Sequence>\n"
				+ "</DicomObject>", DicomRepresentation.toString(o));
		// Bytes print as signed decimals, each followed by a space, so 0xFF shows as -1.
		assertEquals("[1 -1 ]", DicomRepresentation.dumpUnknownValue(new byte[] { 1, -1 }, false).toString());
		assertEquals("C_ECHO_RESPONSE", DicomRepresentation.getCommandTypeDescription(0x8030));
		// The value is zero-padded to 4 digits in upper case.
		assertEquals("001A", DicomRepresentation.toHexString(0x1a, 4));
	}

	/** the XML dump loads as a document, whatever the descriptions hold */
	@Test
	public void xmlNamesFromAnyDescription() throws Exception {
		DicomObject o = new DicomObject();
		o.set(147, "Doe^John");
		// A standard DOM parser fails on any element name that is not valid XML; the name produced
		// for tag 147 is Patient_s_Name.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(DicomRepresentation.toString(o, true))));
		assertEquals("Doe^John", doc.getElementsByTagName("Patient_s_Name").item(0).getTextContent());
	}

	@Test
	public void dumpsAtValues() throws Exception {
		DicomObject o = new DicomObject();
		// An AT value prints as the (group,element) pair it points to.
		o.set(465, new ATValue(0x0018, 0x1063));
		assertEquals("(0028,0009)AT Frame_Increment_Pointer : (0018,1063)\n", DicomRepresentation.toString(o, false));
	}
}
