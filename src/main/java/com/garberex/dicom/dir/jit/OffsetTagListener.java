/*
 * Records where the next-link (45) and child-link (47) tags begin while a DicomReader parses, as
 * offsets reported by the reader.
 */
package com.garberex.dicom.dir.jit;

import com.garberex.dicom.TagReadEvent;
import com.garberex.dicom.TagReadListener;

public class OffsetTagListener implements TagReadListener {

    private long nextOffset;
    private long childOffset;

    public long getNextOffset() {
        return nextOffset;
    }

    public long getChildOffset() {
        return childOffset;
    }

    public void afterHeader(TagReadEvent tagReadEvent) {
        // Other tags are ignored, and a tag never seen leaves its offset at 0.
        switch (tagReadEvent.getTag()) {
            case 45:
                nextOffset = tagReadEvent.getOffset();
                break;
            case 47:
                childOffset = tagReadEvent.getOffset();
                break;
        }
    }
}
