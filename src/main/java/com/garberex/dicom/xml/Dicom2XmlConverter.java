/*
 * Builds a DOM tree from a DicomObject and then serializes it to the given stream. write creates
 * the namespaced "dicomfile" root and appends a "filemeta" section and then a "dataset" section,
 * each filled by writeDataset. writeDataset groups elements, writeElement emits either a sequence
 * or a plain element, and writeValues adds the values. Sequence items recurse back into
 * writeDataset, so nesting in the XML mirrors nesting of sequences. Nothing reaches out until the
 * whole tree is built.
 */
package com.garberex.dicom.xml;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DumpUtils;

import java.io.OutputStream;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts JDT's DicomObject into an xml.
 * 
 * The xml format is defined in the dicom2xml.xsd.
 */

public class Dicom2XmlConverter {

	/**
	 * Converts dicomObject into an xml, and writes this xml onto out. 
	 * @param dicomObject dicomObject
	 * @param out outputStream
	 * @throws Dicom2XmlException Dicom2XmlException
	 * @throws DicomException DicomException
	 */
	public void write(DicomObject dicomObject, OutputStream out) throws Dicom2XmlException, DicomException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;

		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new Dicom2XmlException("ParserConfigurationException: " + e, e);
		}

		Document doc = db.getDOMImplementation().createDocument("http://www.dicomtools.example/jdt/dicom2xml", "dicomfile", null);
		// setAttribute adds these as plain attributes, so the xsi prefix used by schemaLocation is
		// declared explicitly here to make the serialized output well formed.
		doc.getDocumentElement().setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		doc.getDocumentElement().setAttribute("xsi:schemaLocation", "http://www.dicomtools.example/jdt/dicom2xml dicom2xml.xsd");

		// Checked before any section is added, so a missing meta header throws and leaves out
		// untouched.
		DicomObject filemeta = dicomObject.getFileMetaInformation();
		if (filemeta == null) {
			throw new Dicom2XmlException("No file meta information");
		}

		// write filemeta
		{
			Element filemetaElement = doc.createElement("filemeta");
			doc.getDocumentElement().appendChild(filemetaElement);
			this.writeDataset(filemeta, doc, filemetaElement);
		}

		// write dicomObject
		{
			Element datasetElement = doc.createElement("dataset");
			doc.getDocumentElement().appendChild(datasetElement);
			this.writeDataset(dicomObject, doc, datasetElement);
		}

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = null;

		try {
			// A transformer made without a stylesheet copies the DOM to the stream unchanged.
			transformer = tf.newTransformer();
		} catch (TransformerConfigurationException e) {
			throw new Dicom2XmlException("TransformerConfigurationException: " + e, e);
		}

		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(out);

		try {
			transformer.transform(source, result);
		} catch (TransformerException e) {
			throw new Dicom2XmlException("TransformerException: " + e, e);
		}

	}

	/**
	 * This method does nothing.
	 * @param de DataElement
	 */
	private void writeElementHook(DataElement de) {
	}

	/**
	 * Opens a new "dicom-group" whenever an element's group differs from the previous one, so
	 * grouping depends on the enumeration order. For groups 0008, 0008, 0010, 0008 it produces
	 * three groups, the last repeating 0008. An empty dataset adds no children.
	 */
	private void writeDataset(DicomObject dicomObject, Document doc, Element parentElement) throws DicomException {
		Enumeration enu = dicomObject.enumerateVRs(false);

		String lastGroup = null;
		Element dicomGroup = null;

		while (enu.hasMoreElements()) {
			DataElement de = (DataElement) enu.nextElement();
			String group = DumpUtils.toHexString(de.getGroup(), 4);
			// The null test catches the first element, so dicomGroup is always set before
			// writeElement uses it.
			if (lastGroup == null || !lastGroup.equals(group)) {
				dicomGroup = doc.createElement("dicom-group");
				dicomGroup.setAttribute("group", group);
				parentElement.appendChild(dicomGroup);
			}
			this.writeElement(de, doc, dicomGroup);
			lastGroup = group;
		}
	}

	/**
	 * VR 10 marks a sequence. Its "vm" attribute is the item count, and each item becomes a
	 * "dicom-sequence-item" holding a nested dataset. Any other VR becomes a "dicom-element" with
	 * its values.
	 */
	private void writeElement(DataElement de, Document doc, Element parentElement) throws DicomException {

		String elem = DumpUtils.toHexString(de.getElement(), 4);

		// VR 10 denotes a sequence
		if (de.getVR() == 10) {
			// sequence element
			Element dicomSequence = doc.createElement("dicom-sequence");
			dicomSequence.setAttribute("element", elem);
			dicomSequence.setAttribute("vr", DDict.getTypeName(de.getVR()));
			dicomSequence.setAttribute("name", DDict.getDescription(de.getTag()));
			dicomSequence.setAttribute("vm", "" + de.size());
			parentElement.appendChild(dicomSequence);

			for (int i = 0; i < de.size(); i++) {
				DicomObject obj = de.getSequenceItem(i);
				Element sequenceItem = doc.createElement("dicom-sequence-item");
				// "card" is 1-based: items at indexes 0, 1 and 2 get 1, 2 and 3.
				sequenceItem.setAttribute("card", "" + (i + 1));
				dicomSequence.appendChild(sequenceItem);
				this.writeDataset(obj, doc, sequenceItem);
			}
		} else {
			// simple dicom element
			Element dicomElement = doc.createElement("dicom-element");
			dicomElement.setAttribute("element", elem);
			dicomElement.setAttribute("vr", DDict.getTypeName(de.getVR()));
			dicomElement.setAttribute("name", DDict.getDescription(de.getTag()));
			dicomElement.setAttribute("vm", "" + de.size());
			parentElement.appendChild(dicomElement);
			this.writeValues(de, doc, dicomElement);
		}
	}

	/**
	 * Adds one "dicom-element-value" per index, each with a 1-based "card" and the text from
	 * getString. An element of size 0 keeps no value children.
	 */
	private void writeValues(DataElement de, Document doc, Element parentElement) throws DicomException {

		for (int i = 0; i < de.size(); i++) {
			Element dicomElementValue = doc.createElement("dicom-element-value");
			dicomElementValue.setAttribute("card", "" + (i + 1));
			dicomElementValue.appendChild(doc.createTextNode(de.getString(i)));
			parentElement.appendChild(dicomElementValue);
		}

	}

}
