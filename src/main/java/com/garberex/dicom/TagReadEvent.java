package com.garberex.dicom;

import java.io.InputStream;
import java.util.EventObject;

/**
 * Event describing a data element that was just read.
 */
public class TagReadEvent extends EventObject {
    private InputStream stream;
    private DataElement dataElement; // the just read dataElement with attributes

    private int dataReadStatus; // how to continue after data of current tag was read
    private boolean stopReading; // stop the whole reading

    // values for the data read status
    public final static int SKIP_TAG_DATA = 1;

    public final static int NEXT_TAG = 3;

    public final static int READ_TAG_DATA = 0;

    public final static int SKIP_TAG = 2;

    TagReadEvent(DataElement dataElement, InputStream stream, long offset) {
        // The event source is the element's dcm, and getDicomObject casts it back, so it must be a
        // DicomObject. EventObject rejects a null source with IllegalArgumentException.
        super(dataElement.dcm);
        this.dataElement = dataElement;
        this.stream = stream;
        this.offset = offset;
        // Unless a listener changes it, the tag's data is read.
        dataReadStatus = READ_TAG_DATA; // default, read values
        stopReading = false;
    }

    public DicomObject getDicomObject() {
        return (DicomObject) getSource();
    }

    /**
     * Retrieves the group number part of the tag.
     *
     * @return The group number of the tag.
     */
    public int getGroup() {
        return dataElement.getGroup();
    }

    /**
     * Retrieves the element number part of the tag.
     */
    public int getElement() {
        return dataElement.getElement();
    }

    public int getTag() {
        return DDict.lookupDDict(getGroup(), getElement());
    }

    public int getVRType() {
        return dataElement.getVR();
    }

    public int getLength() {
        return dataElement.dataLen;
    }

    /**
     * Retrieve the stream from which the data of this tag can be read.
     */
    public InputStream getInputStream() {
        return stream;
    }

    public DataElement getDataElement() {
        return dataElement;
    }

    public int getDataReadStatus() {
        return dataReadStatus;
    }

    public void setDataReadStatus(int dataReadStatus) {
        // The accepted range 0 to 3 matches the four status constants. Anything else throws and
        // keeps the previous status.
        if (dataReadStatus < 0 || dataReadStatus > 3) {
            throw new IllegalArgumentException("unknown dataReadStatus: " +
                    dataReadStatus);
        }
        this.dataReadStatus = dataReadStatus;
    }

    public boolean isStopReading() {
        return stopReading;
    }

    public void setStopReading(boolean stopReading) {
        this.stopReading = stopReading;
    }

    /**
     * Set only by the constructor; there is no setter.
     */
    private long offset;

    public long getOffset() {
        return offset;
    }
}
