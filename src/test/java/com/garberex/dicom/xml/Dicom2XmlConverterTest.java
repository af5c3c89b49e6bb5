/*
 * Converts a small data set to XML with Dicom2XmlConverter, parses the output with the JDK's DOM
 * parser and checks the layout: a dicomfile root, a filemeta part whose group is 0002, and a
 * dataset part with one child per group, down to sequence items. The second test shows that write
 * refuses a data set without file meta information.
 */
package com.garberex.dicom.xml;

import static org.junit.Assert.*;

import com.garberex.dicom.DicomObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Dicom2XmlConverterTest {

	@Test
	public void writesFileMetaGroupsElementsAndSequences() throws Exception {
		DicomObject o = new DicomObject();
		o.set(63, "1.2.3.4");
		o.set(147, "Doe^John");
		// Two items holding 7 and 8 appended to one sequence, so the sequence reports vm 2 and the
		// second item card 2.
		for (int i = 7; i <= 8; i++) {
			DicomObject item = new DicomObject();
			item.set(892, Integer.valueOf(i));
			o.append(891, item);
		}
		// File meta is added because write refuses a data set without it, as the second test
		// shows.
		o.changeDICOMFileMetaInformation(8194);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Dicom2XmlConverter().write(o, out);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
		Element root = doc.getDocumentElement();
		assertEquals("dicomfile", root.getTagName());
		Element meta = (Element) root.getElementsByTagName("filemeta").item(0);
		Element group = (Element) meta.getElementsByTagName("dicom-group").item(0);
		assertEquals("0002", group.getAttribute("group"));
		// The transfer syntax UID is searched for in the whole text of the file meta, not in one
		// element.
		assertTrue(meta.getTextContent().contains("1.2.840.10008.1.2.1"));

		Element dataset = (Element) root.getElementsByTagName("dataset").item(0);
		NodeList groups = dataset.getChildNodes();
		// The three children are expected in group order: the second holds the name element and
		// the third starts with the sequence.
		assertEquals(3, groups.getLength());
		Element name = (Element) ((Element) groups.item(1)).getElementsByTagName("dicom-element").item(0);
		assertEquals("0010", name.getAttribute("element"));
		assertEquals("PN", name.getAttribute("vr"));
		assertEquals("Patient's Name", name.getAttribute("name"));
		assertEquals("Doe^John", name.getTextContent());
		Element seq = (Element) groups.item(2).getFirstChild();
		assertEquals("dicom-sequence", seq.getTagName());
		assertEquals("2", seq.getAttribute("vm"));
		// item(1) is the second item, which holds 8; card counts items from 1.
		Element item = (Element) seq.getElementsByTagName("dicom-sequence-item").item(1);
		assertEquals("2", item.getAttribute("card"));
		assertEquals("8", item.getTextContent());
	}

	@Test(expected = Dicom2XmlException.class)
	public void refusesADataSetWithoutFileMeta() throws Exception {
		new Dicom2XmlConverter().write(new DicomObject(), new ByteArrayOutputStream());
	}
}
