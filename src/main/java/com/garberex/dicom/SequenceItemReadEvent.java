package com.garberex.dicom;

import java.io.InputStream;
import java.util.EventObject;

/**
 * Event describing a sequence item that was just read.
 */
public class SequenceItemReadEvent extends EventObject {
	private DataElement sequence;
	private DicomObject item;
	private InputStream stream;

	SequenceItemReadEvent(DataElement sequence, DicomObject item, DicomInput stream) {
		// the source is the DicomObject holding the sequence, as for TagReadEvent
		super(sequence.dcm);
		this.sequence = sequence;
		this.item = item;
		this.stream = stream;
	}

	/** the sequence element the item belongs to */
	public DataElement getDataElement() {
		return sequence;
	}

	public DicomObject getSequenceItem() {
		return item;
	}

	public InputStream getInputStream() {
		return stream;
	}
}
