package com.garberex.dicom;

import java.util.EventListener;

/**
 * Told by DicomReader when a sequence item has been read.
 */
public interface SequenceItemReadListener extends EventListener {

	void afterSequenceItem(SequenceItemReadEvent event);
}
