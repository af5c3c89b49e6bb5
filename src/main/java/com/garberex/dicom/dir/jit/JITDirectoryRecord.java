/*
 * Represents a directory record backed by a file that is read and extended lazily. getChild and
 * getNext read the linked item from the file of the owning JITDicomDirImpl, at the offset stored
 * in tags 47 and 45, and use OffsetTagListener to remember where those link fields sit.
 * appendChild and appendNext serialize a new record into the directory's pending buffer. They also
 * queue a patch that writes the new item's offset into this record's link field. The pending bytes
 * and patches reach the file only when the directory commits.
 */
package com.garberex.dicom.dir.jit;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.DicomWriter;
import com.garberex.dicom.dir.DirectoryRecord;
import com.garberex.dicom.dir.DirectoryRecordType;
import com.garberex.dicom.dir.JITDicomDirException;
import com.garberex.dicom.dir.ReferencedFileId;
import com.garberex.dicom.dir.impl.ReferencedFileIdImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JITDirectoryRecord implements DirectoryRecord {

    private DicomObject dicomObject;
    private DirectoryRecord child;
    private DirectoryRecord next;
    private ReferencedFileId referencedFileId;
    private DirectoryRecordType directoryRecordType;
    private boolean inUse;
    private JITDicomDirImpl dir;
    /**
     * File position of this record's next-link field; writeRecord's patch lands 8 bytes past it,
     * because addPatch adds 8.
     */
    private long nextFieldOffset;
    private long childFieldOffset;

    /**
     * Creates a record not yet tied to a directory; writeRecord attaches the directory when the
     * record is appended.
     */
    public JITDirectoryRecord(DirectoryRecordType directoryRecordType, boolean inUse) {
        dicomObject = new DicomObject();
        this.directoryRecordType = directoryRecordType;
        this.inUse = inUse;
    }

    /**
     * The field offsets are absolute file positions, used when this record gets a child or sibling
     * appended.
     */
    public JITDirectoryRecord(JITDicomDirImpl dir, DicomObject dicomObject, long nextFieldOffset, long childFieldOffset) throws DicomException {
        this.dir = dir;
        this.dicomObject = dicomObject;
        inUse = dicomObject.getI(46) != 0;
        directoryRecordType = DirectoryRecordType.get(dicomObject.getS(48));
        try {
            referencedFileId = new ReferencedFileIdImpl(dicomObject);
        } catch (DicomException ignore) {
        }
        this.nextFieldOffset = nextFieldOffset;
        this.childFieldOffset = childFieldOffset;
    }

    public boolean isInUse() {
        return inUse;
    }

    public ReferencedFileId getReferencedFileId() {
        return referencedFileId;
    }

    public DirectoryRecordType getDirectoryRecordType() {
        return directoryRecordType;
    }

    public DirectoryRecord getChild() {
        // Each call rereads the child from the file and returns a new object; a missing or zero
        // offset in tag 47 means no child.
        long offset;
        FileInputStream in = null;
        try {
            Long offsetObject = dicomObject.getLong(47, 0);
            if (offsetObject == null) {
                return null;
            }
            offset = offsetObject.longValue();
            if (offset == 0) {
                return null;
            }
            in = new FileInputStream(dir.getFile());
            // The listener's offsets are relative to this position, so adding offset turns them
            // into file positions for the new record.
            in.getChannel().position(offset);
            DicomReader reader = new DicomReader();
            OffsetTagListener offsetListener = new OffsetTagListener();
            reader.addTagReadListener(offsetListener);
            DicomObject dicomObject = reader.readSequenceItem(in, dir.getTransferSyntax());
            return new JITDirectoryRecord(dir, dicomObject, offset + offsetListener.getNextOffset(), offset + offsetListener.getChildOffset());
        } catch (DicomException e) {
            throw new JITDicomDirException(e);
        } catch (IOException e) {
            throw new JITDicomDirException(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                throw new JITDicomDirException(e);
            }
        }
    }

    public void setDir(JITDicomDirImpl dir) {
        this.dir = dir;
    }

    public void setChild(DirectoryRecord child) {
        this.child = child;
    }

    public DirectoryRecord getNext() {
        // Works like getChild but follows the offset in tag 45.
        long offset;
        FileInputStream in = null;
        try {
            Long offsetObject = dicomObject.getLong(45, 0);
            if (offsetObject == null) {
                return null;
            }
            offset = offsetObject.longValue();
            if (offset == 0) {
                return null;
            }
            in = new FileInputStream(dir.getFile());
            in.getChannel().position(offset);
            DicomReader reader = new DicomReader();
            OffsetTagListener offsetListener = new OffsetTagListener();
            reader.addTagReadListener(offsetListener);

            DicomObject dicomObject = reader.readSequenceItem(in, dir.getTransferSyntax());
            return new JITDirectoryRecord(dir, dicomObject, offset + offsetListener.getNextOffset(), offset + offsetListener.getChildOffset());
        } catch (DicomException e) {
            throw new JITDicomDirException(e);
        } catch (IOException e) {
            throw new JITDicomDirException(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                throw new JITDicomDirException(e);
            }
        }
    }

    public void appendChild(DirectoryRecord child, int seqLengthOpt, int groupLengthOpt) throws IOException, DicomException {
        // Only a record whose child link is still 0 accepts a child; storing the returned offset
        // afterwards makes a second call throw.
        long valOffset = dicomObject.getLong(47, 0).longValue();
        if (valOffset != 0) {
            throw new DicomException("unable to append child. Record already references other sibling record");
        }
        // The appended item goes to the directory's buffer, so getChild can read it from the file
        // only after the directory commits.
        long itemOffset = writeRecord(child, seqLengthOpt, groupLengthOpt, childFieldOffset);
        dicomObject.setLong(47, new Long(itemOffset), 0);
    }

    public void appendNext(DirectoryRecord sibling, int seqLengthOpt, int groupLengthOpt) throws IOException, DicomException {
        long valOffset = dicomObject.getLong(45, 0).longValue();
        if (valOffset != 0) {
            throw new DicomException("unable to append sibling. Record already references other sibling record");
        }
        // Same rule as appendChild, applied to the next link.
        long itemOffset = writeRecord(sibling, seqLengthOpt, groupLengthOpt, nextFieldOffset);
        dicomObject.setLong(45, new Long(itemOffset), 0);
    }

    void setNextFieldOffset(long nextFieldOffset) {
        this.nextFieldOffset = nextFieldOffset;
    }

    void setChildFieldOffset(long childFieldOffset) {
        this.childFieldOffset = childFieldOffset;
    }

    /**
     * Writes current as an undefined-length item at the directory's end offset and returns that
     * offset; linkFieldOffset is the field in this record that will point to the item.
     */
    private long writeRecord(DirectoryRecord current, int seqLengthOpt, int groupLengthOpt, long linkFieldOffset) throws IOException, DicomException {
        // Only a JITDirectoryRecord can be appended; the cast fails for other record types.
        JITDirectoryRecord child = (JITDirectoryRecord) current;
        child.setDir(dir);
        // This is the position the item will have once committed, and it becomes both the return
        // value and the patched link value.
        long currentOffset = dir.getEndOffset();
        OutputStream out = dir.getOutputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // item tag with undefined length
        if (dir.getTransferSyntax() == 8195) {
            out.write(new byte[]{(byte) 255, (byte) 254, (byte) 224, (byte) 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255});
        } else {
            out.write(new byte[]{(byte) 254, (byte) 255, (byte) 0, (byte) 224, (byte) 255, (byte) 255, (byte) 255, (byte) 255});
        }

        DicomObject childObject = child.getDicomObject();
        // A new item starts with no next or child link and an in-use value of 65535, which the
        // reading constructor treats as in use because it is nonzero.
        childObject.setLong(47, new Long(0L), 0);
        childObject.setLong(45, new Long(0L), 0);
        childObject.setInteger(46, new Integer(65535), 0);
        DicomWriter writer = new DicomWriter();
        // Writing to a separate buffer first lets the bytes be re-read for field positions before
        // they join the pending output.
        writer.writeDataSet(childObject, buffer, dir.getTransferSyntax(), seqLengthOpt, groupLengthOpt);
        byte[] data = buffer.toByteArray();

        out.write(data);

        // re-read the written data set to find where the offset fields ended up
        DicomReader reader = new DicomReader();
        OffsetTagListener offsetListener = new OffsetTagListener();
        reader.addTagReadListener(offsetListener);
        reader.read(new ByteArrayInputStream(data), dir.getTransferSyntax(), true);

        // The 8 skips the item header written above. For example, an item at 1000 whose next field
        // starts 40 bytes into the data set gets nextFieldOffset 1048, and a later append patches
        // 1056.
        child.setNextFieldOffset(currentOffset + 8 + offsetListener.getNextOffset());
        child.setChildFieldOffset(currentOffset + 8 + offsetListener.getChildOffset());

        // item delimitation tag
        if (dir.getTransferSyntax() == 8195) {
            out.write(new byte[]{(byte) 255, (byte) 254, (byte) 224, (byte) 13, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
        } else {
            out.write(new byte[]{(byte) 254, (byte) 255, (byte) 13, (byte) 224, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
        }
        // addPatch adds another 8 to linkFieldOffset before queueing.
        dir.addPatch(linkFieldOffset, currentOffset);
        return currentOffset;
    }

    public void setNext(DirectoryRecord next) {
        this.next = next;
    }

    public DicomObject getDicomObject() {
        return dicomObject;
    }

    public void setDicomObject(DicomObject dicomObject) {
        if (dicomObject == null) {
            throw new IllegalArgumentException("DicomObject cannot be null");
        }
        this.dicomObject = dicomObject;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public void setDirectoryRecordType(DirectoryRecordType directoryRecordType) {
        this.directoryRecordType = directoryRecordType;
    }

    public void setReferencedFileId(String[] components) {
        referencedFileId = new ReferencedFileIdImpl(components);
    }

    public String toString() {
        return directoryRecordType.toString() + " Record";
    }

}
