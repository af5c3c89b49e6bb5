/*
 * Keeps a bounded in-memory window of received events and writes them only when the service stops.
 * beforeStart checks that the serializer and file name are set and that the file can be written,
 * and creates the file if it is missing. receive appends events and drops the oldest one when the
 * buffer is full. doStop wraps the serialized events in one events element and clears the buffer
 * after a successful write.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.service.AbstractService;
import com.syvetia.icomp.core.util.Assert;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * Service to write the most recent events to a file as XML.
 */
public class EventRecorderService extends AbstractService implements EventReceiver {
    public static final int DEFAULT_BUFFER_SIZE = 100;

    private int mSize = DEFAULT_BUFFER_SIZE;
    private String mFilename;
    private List<Event> mBuffer = new LinkedList<>();
    private EventConverter<String> mXmlSerializer;

    public void setBufferSize(int pSize) {
        mSize = pSize;
    }

    public void setFilename(String pFilename) {
        mFilename = pFilename;
    }

    public void setXmlSerializer(EventConverter<String> pXmlSerializer) {
        mXmlSerializer = pXmlSerializer;
    }

    @Override
    protected void beforeStart() throws Exception {
        super.beforeStart();
        Assert.notNull(mXmlSerializer, "The XML serializer must be configured.");
        Assert.notNull(mFilename, "The file name must be configured.");
        File file = new File(mFilename);
        if (file.exists()) {
            // An existing file is left as it is until doStop overwrites it; only its write access
            // is checked.
            Assert.isTrue(file.canWrite(), "Cannot overwrite file %s.", mFilename);

        } else {
            Assert.isTrue(file.createNewFile(), "Cannot create file %s.", mFilename);
            Assert.isTrue(file.canWrite(), "Cannot write file %s.", mFilename);
        }
    }

    @Override
    protected void doStart() {
    }

    @Override
    protected void doStop() throws Exception {
        try {
            // FileWriter without the append flag truncates the file, so each stop replaces the
            // previous recording.
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(mFilename)));
            try {
                writer.println("<events>");
                for (Event event : mBuffer) {
                    // One document: the declaration each converted event starts with is dropped.
                    writer.println(mXmlSerializer.fromEvent(event).replaceFirst("^<\\?xml[^>]*\\?>", ""));
                }
                writer.print("</events>");
                writer.flush();
            } finally {
                writer.close();
            }
            // Reached only after a complete write. If writing fails, the exception handler is
            // called and the events stay in the buffer.
            mBuffer.clear();

        } catch (Exception e) {
            getExceptionHandler().handle(this, "Cannot write file %s.", e, mFilename);
        }
    }

    @Override
    public void receive(Event pEvent) {
        // A full buffer drops its oldest entry first; e.g. with size 100 the 101st event removes
        // the first, so the file holds the last 100 events.
        if (mBuffer.size() == mSize) {
            mBuffer.remove(0);
        }
        mBuffer.add(pEvent);
    }
}
