package com.garberex.dicom;

import java.util.EventListener;

/**
 * Told by DicomReader when the header of a data element has been read; through the event it
 * decides whether the value is read, skipped, or whether reading stops.
 */
public interface TagReadListener extends EventListener {

	void afterHeader(TagReadEvent event);
}
