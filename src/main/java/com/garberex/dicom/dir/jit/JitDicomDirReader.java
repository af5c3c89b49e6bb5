/*
 * Builds a DicomDir from a file without parsing the whole directory record sequence. The header
 * dataset is parsed only up to the start of element 44. The dataset then gives the root record's
 * offset from element 41, and the file meta information gives the transfer syntax. The code seeks
 * to that offset and decodes just one sequence item as the root record. A listener on the header
 * reader stops parsing at element 44 and stores that element's length kind and start offset in
 * instance fields, which read copies into the JITDicomDirImpl once parsing returns. Stream and
 * DicomObject inputs are refused.
 */
package com.garberex.dicom.dir.jit;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.DumpUtils;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.TagReadEvent;
import com.garberex.dicom.TagReadListener;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.charset.DicomCharset;
import com.garberex.dicom.dir.DicomDir;
import com.garberex.dicom.dir.DicomDirReader;
import com.garberex.dicom.dir.DirectoryRecord;
import com.garberex.dicom.dir.impl.DirectoryRecordImpl;
import com.garberex.dicom.dir.impl.FilesetIdentification;
import com.garberex.log.JdtLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class JitDicomDirReader
  implements DicomDirReader
{

  private static JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(JitDicomDirReader.class);
  /**
   * True when the element the header listener stopped at reports length -1. Both this field and
   * sequenceOffset belong to the instance, so two reads running at once on one reader overwrite
   * each other's values.
   */
  private boolean undefinedLength;
  /** Set by the header listener: where the element where reading stops begins. */
  private long sequenceOffset;

  public JitDicomDirReader()
  {
    undefinedLength = false;
  }

  public DicomDir read(File file)
    throws IOException, DicomException
  {
    // The file's own length is passed through as the offset argument that JITDicomDirImpl
    // receives.
    return read(file, file.length());
  }

  public DicomDir read(File file, long offset)
    throws IOException, DicomException
  {
    FileInputStream fileinputstream;
    DicomObject dicomobject;
    JITDicomDirImpl jitdicomdirimpl;
    Long rootOffset;
    int transferSyntax;
    fileinputstream = new FileInputStream(file);
    try {
    	DicomReader dicomreader = createHeaderReader();
    	// Parsing halts at element 44, so dicomobject holds only what precedes it, and by the time
    	// this returns the listener has already set undefinedLength and sequenceOffset.
    	dicomobject = dicomreader.read(fileinputstream);
    	jitdicomdirimpl = new JITDicomDirImpl(offset);
    	jitdicomdirimpl.setFileMetaInformation(dicomobject.getFileMetaInformation());
    	jitdicomdirimpl.setFilesetIdentification(readFilesetIdentification(dicomobject));
    	// The consistency flag is true only when element 43 reads as zero.
    	jitdicomdirimpl.setFilesetConsistent(dicomobject.getI(43) == 0);
    	jitdicomdirimpl.setFile(file);
    	rootOffset = dicomobject.getLong(41, 0);
    	String transferSyntaxUid = dicomobject.getFileMetaInformation().getString(31, 0);
    	// An unrecognised transfer syntax UID throws UnknownUIDException here, which the catch
    	// below rethrows as DicomException.
    	transferSyntax = UID.getUIDEntry(transferSyntaxUid).getConstant();
    	jitdicomdirimpl.setTransferSyntax(transferSyntax);
    	// jump to the root directory record and read only that item
    	fileinputstream.getChannel().position(rootOffset.longValue());
    	DicomReader recordReader = new DicomReader();
    	OffsetTagListener offsettaglistener = new OffsetTagListener();
    	recordReader.addTagReadListener(offsettaglistener);
    	// Reads a single item with the file's transfer syntax; the listener records the next and
    	// child offsets relative to the item's start.
    	DicomObject rootRecord = recordReader.readSequenceItem(fileinputstream, transferSyntax);
    	// The length offset adds 4 when the transfer syntax constant is 8193 and 8 otherwise, so a
    	// sequenceOffset of 300 gives 304 or 308.
    	jitdicomdirimpl.setUndefinedLength(undefinedLength);
    	// The length follows the tag, and in explicit VR the VR and two reserved bytes.
    	jitdicomdirimpl.setSequenceLengthOffset(sequenceOffset + (transferSyntax == 8193 ? 4 : 8));
    	
    	// Relative offsets become absolute by adding rootOffset: a root at 1000 with listener
    	// offsets 40 and 12 gets next 1040 and child 1012.
    	jitdicomdirimpl.setRootDirectoryRecord(new JITDirectoryRecord(jitdicomdirimpl, rootRecord, rootOffset.longValue() + offsettaglistener.getNextOffset(), rootOffset.longValue() + offsettaglistener.getChildOffset()));
    } catch(UnknownUIDException e) {
    	throw new DicomException(e.toString());
    }
    finally
    {
      // Runs on every path, including after a DicomException from the UID lookup.
      fileinputstream.close();
    }
    return jitdicomdirimpl;
  }

  public DicomDir read(InputStream inputstream)
    throws IOException, DicomException
  {
    // Always throws; only the File overloads produce a DicomDir.
    throw new UnsupportedOperationException("this method is not supported in the JITDicomDirReaderImpl");
  }

  public DicomDir read(DicomObject dicomobject)
    throws DicomException
  {
    throw new UnsupportedOperationException("this method is not supported in the JITDicomDirReaderImpl");
  }

  private DicomReader createHeaderReader()
  {
    DicomReader dicomreader = new DicomReader();
    dicomreader.addTagReadListener(new TagReadListener() {

      public void afterHeader(TagReadEvent tagreadevent)
      {
        logger.debug("stopped at tag :  " + DumpUtils.tagString(tagreadevent.getGroup(), tagreadevent.getElement()));
        // Skipping the value and stopping leaves the sequence contents unparsed by the header
        // read.
        tagreadevent.setDataReadStatus(TagReadEvent.SKIP_TAG);
        tagreadevent.setStopReading(true);
        undefinedLength = tagreadevent.getLength() == -1;
        sequenceOffset = tagreadevent.getOffset();
      }

    }
, 44);
    return dicomreader;
  }

  private FilesetIdentification readFilesetIdentification(DicomObject dicomobject)
    throws DicomException
  {
    String fsId = dicomobject.getS(38);
    String fsdfId = dicomobject.getS(39);
    DicomCharset dicomcharset = null;
    // When this element is absent the charset stays null and no lookup is made.
    String charsetString = dicomobject.getS(40);
    if (charsetString != null)
      dicomcharset = DicomCharset.lookup(charsetString);
    return new FilesetIdentification(fsId, fsdfId, dicomcharset);
  }

  // links all records of the directory record sequence by their next and child offsets
  private DirectoryRecord readDirectoryRecords(DicomObject dicomobject)
    throws DicomException
  {
    int size = dicomobject.getSize(44);
    // A size of zero or less yields null instead of a record tree.
    if (size <= 0) {
      logger.warn("empty directoryrecord sequence found");
      return null;
    }
    // First pass keys each record by the file offset of its item; a duplicate offset keeps only
    // the later record.
    HashMap hashmap = new HashMap(size);
    for (int j = 0; j < size; j++) {
      DicomObject recordObject = (DicomObject)dicomobject.get(44, j);
      DirectoryRecordImpl directoryrecordimpl = new DirectoryRecordImpl(recordObject);
      hashmap.put(new Long(dicomobject.getOffset(44, j)), directoryrecordimpl);
    }

    // Second pass treats elements 45 and 47 as offsets into that map: an offset with no matching
    // item sets a null link, and an absent element leaves the link untouched.
    for (int k = 0; k < size; k++) {
      DirectoryRecord directoryrecord = (DirectoryRecord)hashmap.get(new Long(dicomobject.getOffset(44, k)));
      Long nextOffset = (Long)directoryrecord.getDicomObject().get(45);
      Long childOffset = (Long)directoryrecord.getDicomObject().get(47);
      if (nextOffset != null)
        directoryrecord.setNext((DirectoryRecord)hashmap.get(nextOffset));
      if (childOffset != null)
        directoryrecord.setChild((DirectoryRecord)hashmap.get(childOffset));
    }

    // The root is the item whose offset equals element 41, or null if no item matches.
    return (DirectoryRecord)hashmap.get(dicomobject.getLong(41, 0));
  }
}
