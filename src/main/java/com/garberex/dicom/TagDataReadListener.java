package com.garberex.dicom;

/**
 * A TagReadListener that is also told when the value of a data element has been read.
 */
public interface TagDataReadListener extends TagReadListener {

	void afterData(TagReadEvent event);
}
