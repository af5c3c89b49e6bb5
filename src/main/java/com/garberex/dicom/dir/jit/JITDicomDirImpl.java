package com.garberex.dicom.dir.jit;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.dir.impl.DicomDirImpl;
import com.garberex.log.JdtLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A directory file extended in place: new items gather in buffer and reach the file only on
 * commit, together with queued patches to existing fields.
 */
public class JITDicomDirImpl extends DicomDirImpl {

    private File file;
    private boolean undefinedLength = false;
    private long sequenceLengthOffset;
    private int transferSyntax;
    private ByteArrayOutputStream buffer;
    private ArrayList patches;
    private long offset;

    static Class jitDicomDirImplClass;
    /**
     * Resolved when each instance is created; for a class that cannot be loaded, this class is
     * taken.
     */
    protected JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(jitDicomDirImplClass == null ? (jitDicomDirImplClass = classForName("com.garberex.dicom.dir.b.c")) : jitDicomDirImplClass);

    public JITDicomDirImpl(long offset) {
        buffer = new ByteArrayOutputStream();
        patches = new ArrayList();
        this.offset = offset;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setUndefinedLength(boolean undefinedLength) {
        this.undefinedLength = undefinedLength;
    }

    /**
     * The file position of the length of the record sequence, which commit updates when it is
     * defined.
     */
    public void setSequenceLengthOffset(long sequenceLengthOffset) {
        this.sequenceLengthOffset = sequenceLengthOffset;
    }

    public boolean isUndefinedLength() {
        return undefinedLength;
    }

    public void setTransferSyntax(int transferSyntax) {
        this.transferSyntax = transferSyntax;
    }

    public int getTransferSyntax() {
        return transferSyntax;
    }

    public OutputStream getOutputStream() {
        return buffer;
    }

    /**
     * E.g. offset 5000 with 300 bytes pending gives 5300, or 5292 with undefined length, since
     * commit writes from offset - 8.
     */
    public long getEndOffset() {
        if (isUndefinedLength()) {
            return offset - 8 + buffer.size();
        }
        return offset + buffer.size();
    }

    // queues a 4 byte value, in the byte order of the transfer syntax, to be written at offset + 8
    public void addPatch(long offset, long value) throws IOException {
        byte[] data = new byte[4];
        // 8195 gets the most significant byte first, others the least; only the low 32 bits are
        // kept, e.g. 0x12345678 gives 12 34 56 78 or 78 56 34 12.
        if (transferSyntax == 8195) {
            data[3] = (byte) value;
            value >>>= 8;
            data[2] = (byte) value;
            value >>>= 8;
            data[1] = (byte) value;
            value >>>= 8;
            data[0] = (byte) value;
        } else {
            data[0] = (byte) value;
            value >>>= 8;
            data[1] = (byte) value;
            value >>>= 8;
            data[2] = (byte) value;
            value >>>= 8;
            data[3] = (byte) value;
        }
        patches.add(new Patch(offset + 8, data));
    }

    /**
     * Writes pending data and patches, then moves offset to the new end so later appends continue
     * there, and returns it.
     */
    public long commit() throws IOException {
        // The delimiter is added before toByteArray so it is written; the next commit starts 8
        // bytes earlier and overwrites it.
        if (isUndefinedLength()) {
            // sequence delimitation tag
            if (getTransferSyntax() == 8195) {
                buffer.write(new byte[]{(byte) 255, (byte) 254, (byte) 224, (byte) 221, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
            } else {
                buffer.write(new byte[]{(byte) 254, (byte) 255, (byte) 221, (byte) 224, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
            }
        } else {
            // The sequence ends the file, so its length reaches the new end.
            addPatch(sequenceLengthOffset - 8, getEndOffset() - sequenceLengthOffset - 4);
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        byte[] data = buffer.toByteArray();
        // With undefined length the data start over the 8 bytes before offset.
        long endOffset = isUndefinedLength() ? offset - 8 : offset;
        try {
        for (Iterator iterator = patches.iterator(); iterator.hasNext();) {
            Patch patch = (Patch) iterator.next();
            // patches inside the pending data go into the buffer, others directly into the file
            if (patch.position > offset - 4) {
                // The index is relative to the start of data, e.g. position 5010 with data at 4992
                // lands at 18.
                System.arraycopy(patch.bytes, 0, data, (int) (patch.position - endOffset), patch.bytes.length);
            } else {
                // These patches go to the file before data is written.
                raf.seek(patch.position);
                raf.write(patch.bytes);
            }
        }
        raf.seek(endOffset);
        raf.write(data);
        } finally {
            raf.close();
        }
        // The new offset lies past any delimiter just written, which keeps the minus 8 in
        // getEndOffset valid.
        offset = endOffset + data.length;
        buffer.reset();
        return offset;
    }

    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // a name that is not loaded: the logger takes this class
            return JITDicomDirImpl.class;
        }
    }

    class Patch {

        long position;
        byte[] bytes;

        public Patch(long position, byte[] bytes) {
            this.position = position;
            this.bytes = bytes;
        }

    }

}
