/*
 * Reads and writes a single DICOM data element: its tag header, its value, and, for sequences and
 * encapsulated data, the nested items or fragments it contains. On reading, readElement reads the
 * header with readHeader and asks the reader's listeners whether to read, skip or stop. It then
 * fills the value through readValue, which recurses into readSequenceItems and readItemWithFlag
 * for nested objects. On writing, writeHeader and writeValue are called in that order per element,
 * and writeChildren and writeSequenceItems recurse through nested objects. The fields group,
 * element, dcm_type, dataLen, val and seqLengthMode are shared state; the read path rewrites
 * several of them as lengths are recomputed.
 */
package com.garberex.dicom;

import com.garberex.log.JdtLogger;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class VRElement extends DataElement 
{

    /**
     * Creates an empty element with tag (0,0), type 0, no values and zero lengths, ready for
     * readElement to fill from a stream.
     */
    protected VRElement(DicomObject dcm)
    {
		this.dcm = dcm;
		group = 0;
		element = 0;
		val = new Vector();
		dcm_type = 0;
		dataLen = 0;
		headerLength = 0;
    }

    /**
     * Sets only the tag and type; val, dataLen and headerLength keep whatever the field
     * declarations give them.
     */
    protected VRElement(DicomObject dcm, int group, int element, int vr_type)
    {
		this.dcm = dcm;
		this.group = group;
		this.element = element;
		dcm_type = vr_type;
    }

    /**
     * Wraps exactly one value object with a given byte length and a fixed header length of 8.
     */
    protected VRElement(DicomObject dcm, int group, int element, int vr_type, Object o, int len)
    {
		this.dcm = dcm;
		this.group = group;
		this.element = element;
		val = new Vector();
		dcm_type = vr_type;
		val.addElement(o);
		dataLen = len;
		headerLength = 8;
    }

    protected int lookupDictEntry()
    {
        return DDict.lookupDDict(group, element);
    }

    /**
     * Writes tag, then either a 4-byte length (syntaxes 8193 and 8227) or the two VR letters and a
     * short or long length field. For type 22 it overwrites dcm_type with the resolved type, so
     * the following writeValue sees that type too.
     */
    protected void writeHeader(DicomOutput out, int seqLengthOpt)
		throws IOException, DicomException
    {
		debugTag("VR.writeVRHeader", group, element);
		int ts = out.getTransferSyntax();
		int dcm_explicit = 0;
		byte lpad[] = {
	    	0, 0
		};

		out.writeShort(group);
		out.writeShort(element);
		// Group 2 elements are always encoded with syntax 8194 here, regardless of the stream's
		// syntax.
		if(group == 2)
			ts = 8194;

		int datalen = dataLen;

		// The written length can differ from dataLen: -1 for an undefined-length sequence or for
		// OB/OW data with more than one fragment, and 0 when size() reports no values.
		if( (dcm_type == 10) && (isUndefinedSeqLength(seqLengthOpt)) ) {
	    	datalen = -1;
		} else if( (dcm_type == 24 || 
				dcm_type == 8 || 
				dcm_type == 22) && 
	           (val.size() > 1) ) { // multi valued OB or OW
	    	datalen = -1;
		} else if(size() == 0) {
	    	datalen = 0;
		}
		
		// These two syntaxes carry no VR letters, so only the 4-byte length follows the tag.
		if(ts == 8193 || ts == 8227) {
	    	out.writeInt(datalen);
		} else {
            if(dcm_type == 22)
                dcm_type = resolveVR(dcm, group, element, ts);
            warnPixelDataVR(dcm, group, element, ts);
            // The type name's first two characters are used as the VR letters.
            out.writeString(DDict.getTypeName(dcm_type).substring(0, 2));
            switch(dcm_type)
            {
	    		case 0:
	    		case 8:
	    		case 10:
                case 22:
	    		case 24:
	    		case 27:
	    		case 29:
		    		// Long-form types get two zero bytes and a 4-byte length; all other types get
		    		// a 2-byte length, so datalen must fit in 16 bits for them.
		    		out.write(lpad);
		    		out.writeInt(datalen);
		    		break;

	    		default:
		    		out.writeShort(datalen);
		    		break;
            }
		}
    }

    /**
     * Walks the elements that dcm.enumerateVRs yields for the stream's syntax and writes each one
     * as header followed by value, which recurses for nested sequences.
     */
    private void writeChildren(DicomValueWriter out, DicomObject dcm, int seqLengthOpt, int levels)
		throws IOException, DicomException
    {
		int ts = out.getTransferSyntax();
		for(Enumeration e = dcm.enumerateVRs(ts, seqLengthOpt, levels); e.hasMoreElements();) {
	   		VRElement nextElement = (VRElement)e.nextElement();
	   		nextElement.writeHeader(out, seqLengthOpt);
	   		nextElement.writeValue(out, seqLengthOpt, levels);
		}

    }

    /**
     * Decides whether a sequence is written with undefined length. The two KEEP options consult
     * seqLengthMode, set while reading: 2 after an undefined-length read, 3 after a defined-length
     * read, 1 if never read. For example, KEEPANDUNDEF with mode 1 yields true and KEEPANDDEF with
     * mode 1 yields false. Any other option throws IllegalArgumentException.
     */
    boolean isUndefinedSeqLength(int seqLengthOpt)
    {
		if(seqLengthOpt == DicomWriter.SEQLEN_UNDEFINED)
		    return true;
		if(seqLengthOpt == DicomWriter.SEQLEN_DEFINED)
		    return false;
		if(seqLengthOpt == DicomWriter.SEQLEN_KEEPANDUNDEF)
		    return seqLengthMode != 3;
		if(seqLengthOpt == DicomWriter.SEQLEN_KEEPANDDEF)
		    return seqLengthMode == 2;
		else
		    throw new IllegalArgumentException("unknown seqLengthOpt");
    }

    /**
     * True only for the pixel data tag (7FE0,0010) holding more than one value, i.e. fragments.
     */
    protected boolean isMultiValuedPixelData()
    {
        if(group == 32736 && element == 16)
            return val.size() > 1;
        else
            return false;
    }

    /**
     * Each entry of val must be a DicomObject. In undefined mode every item is framed by an item
     * tag with length -1 and an item delimiter, and the whole list is closed by a sequence
     * delimiter. In defined mode only item tags with explicit lengths are written, and no
     * delimiters.
     */
    private void writeSequenceItems(DicomValueWriter out, int seqLengthOpt, int levels)
		throws DicomException, IOException
    {
		DicomObject dcm2;
		if(isUndefinedSeqLength(seqLengthOpt))
		{
		    for(int i = 0; i < val.size(); i++)
		    {
				dcm2 = (DicomObject)val.elementAt(i);
				out.writeShort(65534);
				out.writeShort(57344);
				out.writeInt(-1);
				writeChildren(out, dcm2, seqLengthOpt, levels);
				out.writeShort(65534);
				out.writeShort(57357);
				out.writeInt(0);
		    }

		    out.writeShort(65534);
		    out.writeShort(57565);
		    out.writeInt(0);
		} else
		{
		    for(int i = 0; i < val.size(); i++)
		    {
				dcm2 = (DicomObject)val.elementAt(i);
				out.writeShort(65534);
				out.writeShort(57344);
				// The item length written is LengthCalculator's result for the item minus 8.
				out.writeInt(LengthCalculator.calculateLength(dcm2, out.getTransferSyntax(), seqLengthOpt, levels) - 8);
				writeChildren(out, dcm2, seqLengthOpt, levels);
		    }

		}
    }

    /**
     * Each entry of val must be a byte array. Every fragment gets an item tag and an even length,
     * e.g. a 5-byte fragment is written with length 6, its 5 bytes, then one zero byte. A sequence
     * delimiter ends the list.
     */
    private void writeFragments(DicomValueWriter out)
		throws IOException, DicomException
    {
		for(int i = 0; i < val.size(); i++)
		{
		    byte b[] = (byte[])val.elementAt(i);
		    out.writeShort(65534);
		    out.writeShort(57344);
		    out.writeInt(b.length % 2 <= 0 ? b.length : b.length + 1);
		    if(b.length != 0)
		    {
				out.write(b);
				if(b.length % 2 > 0)
				    out.write(0);
		    }
		}

		out.writeShort(65534);
		out.writeShort(57565);
		out.writeInt(0);
    }

    /**
     * Writes only the value bytes; writeHeader must already have written the matching header.
     */
    protected void writeValue(DicomValueWriter out, int seqLengthOpt, int levels)
		throws IOException, DicomException
    {
		int ts = out.getTransferSyntax();
		switch(dcm_type)
		{
		case 10:
		    debugTag("VR.writeVRData <sequence>", group, element);
		    writeSequenceItems(out, seqLengthOpt, levels);
		    break;

		case 8:
		case 22:
		case 24:
		    // With several values the data is written as fragments; with zero values nothing is
		    // written.
		    if(val.size() > 1)
		    {
				debugTag("VR.writeVRData <multi valued OW or OB>", group, element);
				writeFragments(out);
		    } else
			if(val.size() == 1)
			{
			    debugTag("VR.writeVRData <single valued OW or OB>", group, element);
			    // Pixel data under syntax 8227 is switched to type 24 and written with syntax
			    // 8195, then the stream is set back to 8227. dcm_type stays 24 after the call.
			    if(group == 32736 && element == 16 && ts == 8227)
			    {
					debugTag("GEPrivate syntax: setting pixeldata to OW and temporarely switching to ExplicitVRBigEndian to read big endian OW pixel data", group, element);
					dcm_type = 24;
					out.setTransferSyntax(8195);
			    }
			    out.writeValue(val, dcm_type);
			    if(group == 32736 && element == 16 && ts == 8227)
			    {
					debugTag("switching back to GEPrivate", group, element);
					ts = 8227;
					out.setTransferSyntax(ts);
			    }
			}
		    break;

		default:
		    // Nothing is written when either the stored length or the value count is zero,
		    // matching the zero length that writeHeader emits when size() is zero.
		    if(dataLen == 0 || size() == 0)
		    {
				debugTag("VR.writeVRData <empty>", group, element);
				break;
		    }
		    debugTag("VR.writeVRData <normal>", group, element);
		    out.writeValue(val, dcm_type);
		    break;
		}
    }

    /**
     * Returns a status the caller uses to decide whether to keep this element and whether to stop.
     * Elements with a non-zero element number get STATUS_* codes; element 0 and skipped or
     * delimiter cases get READ_* codes. The two sets share numeric values (3 is both STATUS_SKIP
     * and READ_STOP), so the meaning depends on the caller.
     */
    protected int readElement(DicomObject dcm, 
			      DicomReader reader, 
			      DicomInput in, 
			      boolean isSeqItem)
	throws IOException, DicomException
    {
		long offset = in.getOffset();
		readHeader(in);
		
		// Lengths come from a signed readInt, so a stored length above 2^31-1 shows up as a
		// negative number; only -1 (undefined length) is allowed.
		if (dataLen < 0 && dataLen != -1)
		{
			String msg = new StringBuffer()
				.append("value length for tag ")
				.append(DumpUtils.tagDescriptionString(group, element))
				.append(" exceeds internal limit of 2^31-1, file probably corrupt")
				.toString();
			logger.fatal(msg);
			throw new DicomException(msg);
		}
		
		// Outside sequence items the pixel data value is consumed and discarded: skipped by
		// length, or its fragments read without being stored. No listener is called for it.
		if(!isSeqItem)
		{
		    
		    if(group == 32736 && element == 16) // PixelData Tag
		    {
			if(dataLen >= 0) // check whether Pixeldata field is undefined length (encapsulated)
			    in.skipBytes(dataLen);
			else
			    readFragments(in);
	
			return READ_DONE;
		    }
		}
		// The item delimiter is returned before any listener sees it; readItemWithFlag uses its
		// tag to end an undefined-length item.
		if(group == 65534 && element == 57357) // encounter item delim tag: read next item
	    	return READ_DONE;
		TagReadEvent readEvent = reader.fireAfterReadHeader(this, in, offset);
		// A null event or READ_TAG_DATA means the value is read normally below; the other statuses
		// consume or leave the value bytes without storing them.
		if(readEvent != null && readEvent.getDataReadStatus() != TagReadEvent.READ_TAG_DATA)
		{
	    	if(readEvent.getDataReadStatus() == TagReadEvent.SKIP_TAG_DATA)
			{
				if(dataLen == -1)
			    	readUndefinedLength(dcm, reader, in);
				else
		        	in.skipBytes(dataLen);
			    // After SKIP_TAG_DATA the element is reported with zero data length, so enclosing
			    // item lengths count only its header.
			    dataLen = 0;
			    if(element != 0)
			    	return readEvent.isStopReading() ? STATUS_SKIP : STATUS_CONTINUE;
			    else
			    	return readEvent.isStopReading() ? READ_SKIP : READ_DONE;
			} 
			else if(readEvent.getDataReadStatus() == TagReadEvent.SKIP_TAG)
			{
				// On stop, READ_SKIP is returned before the value bytes are skipped, leaving the
				// stream positioned at the value.
				if(readEvent.isStopReading())
				    return READ_SKIP;
	    
				if(dataLen == -1)
				    readUndefinedLength(dcm, reader, in);
				else
		            in.skipBytes(dataLen);
				return READ_DONE;
			}
			else if(readEvent.getDataReadStatus() == TagReadEvent.NEXT_TAG)
			{
				// NEXT_TAG consumes no value bytes here.
				return readEvent.isStopReading() ? READ_SKIP : READ_DONE;
			}
			if(readEvent.isStopReading())
				return READ_SKIP;
			else
				return READ_DONE;
		}
	
		ReadFlag readFlag = new ReadFlag();
		readValue(dcm, reader, in, readFlag);
		if(readEvent != null)
	    	readEvent = reader.fireAfterReadData(readEvent);
		// The flag is set when a stop was hit inside nested items; STATUS_SKIP passes the stop up
		// to the enclosing reader.
		if(readFlag.isFound())
	    	return STATUS_SKIP;
		if(element != 0)
			return (readEvent != null ? readEvent.isStopReading() : false) ? STATUS_SKIP : STATUS_CONTINUE;
		else
			return (readEvent != null ? readEvent.isStopReading() : false) ? READ_SKIP : READ_DONE;
    }

    /**
     * Consumes an undefined-length value that a listener chose to skip: fragments for types 8, 22
     * and 24, items for sequences, and an implicit-VR item list for type 0. Other types throw.
     */
    private void readUndefinedLength(DicomObject dcm, DicomReader reader, DicomInput in)
	    throws DicomException, IOException
    {
		switch(dcm_type)
		{
	    case 8:
	    case 22:
	    case 24:
	    	readFragments(in);
			return;

		case 10:
	    	readSequenceItems(dcm, reader, in, new ReadFlag());
	    	return;

		case 0:
	    	readUnknownTypeValue(dcm, reader, in);
	    	return;

		default:
	    	throw new DicomException( new StringBuffer()
		    .append("encountered illegal undefined length for VR: ")
		    .append(DDict.getTypeCodeName(dcm_type))
		    .toString() );
		}
    }

    /**
     * Reads tag, type and length and sets headerLength to 8 or 12 to match the bytes consumed.
     * Element 0 starts as type 1 and other tags take the dictionary type. In explicit syntaxes the
     * VR letters read from the stream replace it, except for the item delimiter.
     */
    private boolean readHeader(HeaderInput in)
		throws IOException, DicomException
    {
		long offset = in.getOffset();
		int ts = in.getTransferSyntax();
		String sVR = null;
		group = in.readUnsignedShort();
		element = in.readUnsignedShort();
		if(group == 2) 
			ts = 8194; 
		if(element == 0) 
	    	dcm_type = 1; 
		else
	    	dcm_type = DDict.getTypeCode(group, element);
		// These syntaxes have no VR letters: a 4-byte length follows the tag directly.
		if(ts == 8193 || ts == 8227)
		{
	    	dataLen = in.readInt();
	    	headerLength = 8;
		} else
		{
	    	sVR = in.readString(2);
            // set when the file meta header turns out to be implicit VR
            boolean implicitFallback = false;
            try {
                if(group != 65534 || element != 57357)  // tag item delim: don't set type!
                    dcm_type = DDict.getTypeCode(sVR);
            } catch(DicomException de) {
                // When a group 2 header has unrecognised VR letters and Jdt allows implicit meta
                // headers, the two bytes are pushed back and reread as part of a 4-byte length, as
                // in the implicit layout.
                if(group == 2 && Jdt.isReadFileMetaImplicit()) {
                     in.unread(sVR.getBytes());
                     dataLen = in.readInt();
                     headerLength = 8;
                     implicitFallback = true;
                } else
                     throw de;
            } // catch
            if(!implicitFallback) {
                switch(dcm_type)
                {
                default:
                    dataLen = in.readUnsignedShort();
                    headerLength = 8;
                    break;

                case 0:
                case 8:
                case 10:
                case 24:
                case 27:
                case 29:
                    // Long-form VRs have two reserved bytes before a 4-byte length, giving a
                    // 12-byte header; the short form is 8 bytes.
                    in.skipBytes(2);
                    dataLen = in.readInt();
                    headerLength = 12;
                    break;
                }

                // dcm_type may have changed now...

                if(Jdt.isLookupDDict()) // NON-Standard lookup in DDict for OT and OW-OB types.
                {
                    // Replaces an unknown VR read from the stream with the dictionary type for the
                    // tag, when Jdt enables that lookup.
                    if(dcm_type == 0) 
                        dcm_type = DDict.getTypeCode(group, element);
                }
            }
		}
		// A failure to look up the syntax UID only loses the debug message; the header is still
		// returned.
		try { 
			StringBuffer msg = new StringBuffer();
			msg.append("VR.readVRHeader (ts: ");
			msg.append(UID.getUIDEntry(in.getTransferSyntax()).getValue());
			msg.append(") offset: ");
			msg.append(offset);
			msg.append(" length: ");
			msg.append(dataLen);
			if(sVR != null) {
				msg.append(" VR: ");
				msg.append(sVR);
			}
			debugTag(msg.toString(), group, element); 
		}
		catch (IllegalValueException e) {}
		// check for corrupt Pixeldata Tag
		if(group == 0x7FE0 && element == 0x0010 && dataLen == -1)
	    	hasUndefinedPixelLength = true;
		return true;
    }

    /**
     * Reads one item whose item tag has already been consumed, with a fresh stop flag.
     */
    DicomObject readSequenceItem(DicomObject dcm, DicomReader reader, DicomInput in)
		throws IOException, DicomException
    {
		return readItemWithFlag(dcm, reader, in, new ReadFlag());
    }
    
    /**
     * Builds a child DicomObject from the stream, reading elements until the item delimiter
     * (undefined length) or until the declared byte count is used up. item.length sums each
     * element's header and data length, plus 16 at the end; a stop returns early without that
     * addition or the listener call. Example: two elements of 8+4 and 12+10 bytes give 12+22+16 =
     * 50.
     */
    private DicomObject readItemWithFlag(DicomObject dcm, DicomReader reader, DicomInput in,
			ReadFlag readFlag)
		throws IOException, DicomException
    {
		DicomObject item = new DicomObject(dcm);
		// The item tag was read by the caller, so the item starts 4 bytes before the current
		// offset.
		item.offset = in.getOffset() - 4;
		long itemLen = in.readInt();
		if(itemLen == -1)
		{
	    	item.setSeqItemLenState(2);
	    	item.length = 0;
	    	boolean done = false;
	    	do
	    	{
				if(done)
					break;
				VRElement vr = new VRElement(item);
				int status = vr.readElement(item, reader, in, true);
				// The delimiter's own header is not added to item.length before leaving the loop.
				if(vr.group == 65534 && vr.element == 57357) // item delimitation tag
			    	break;
				item.length += vr.headerLength;
				item.length += vr.dataLen;
				if(status == STATUS_CONTINUE)
			    	item.push(vr);
				else
					if(status == STATUS_SKIP)
					{
				    	item.push(vr);
				    	readFlag.setFound(true);
				    	return item;
					} else
						if(status == READ_DONE) 
					    	;
						else
							if(status == READ_SKIP) 
							{
						    	readFlag.setFound(true);
						    	return item;
							}
	    	} while(true);
		} else
		{
	    	item.setSeqItemLenState(3);
	    	item.length = 0;
	    	long end = in.getOffset() + itemLen;
	    	do
	    	{
		    	// The loop only ends when the offset lands exactly on the end; elements must
		    	// consume precisely the declared item length.
		    	if(in.getOffset() == end)
					break;
		    	VRElement vr = new VRElement(item);
		    	int status = vr.readElement(item, reader, in, true);
		    	item.length += vr.headerLength;
		    	item.length += vr.dataLen;
		    	if(status == STATUS_CONTINUE)
		        	item.push(vr);
		    	else
		    		if(status == STATUS_SKIP) 
		    		{
		        		item.push(vr);
		        		readFlag.setFound(true);
		        		return item;
		    		} 
		    		else
		                if(status == READ_DONE) 
			                ;
		                else
		                	if(status == READ_SKIP) 
		                	{
        			        	readFlag.setFound(true);
               					return item;
		                	}
	    	} while(true);
		}
		item.length += 16;
		reader.fireAfterReadSequenceItem(this, item, in);
		return item;
    }

    /**
     * Reads the items of a sequence and replaces dataLen with the sum of the item lengths plus 8,
     * so the stored length reflects what was parsed rather than the header value. seqLengthMode
     * records whether the original length was defined (3) or undefined (2) for later writes.
     */
    private Vector readSequenceItems(DicomObject dcm, DicomReader reader, DicomInput in,
			ReadFlag readFlag)
		throws DicomException, IOException
    {
	Vector seqItems = new Vector();
	if(dataLen != -1)
	{ // DataLen is NOT 'undefined length'
		seqLengthMode = 3;
		long end = in.getOffset() + dataLen;
		dataLen = 0;
		do
		{
			if(in.getOffset() == end)
			{
				break;
			}
			int grp = in.readUnsignedShort();
			int elm = in.readUnsignedShort();
			// In the defined-length branch any tag other than an item tag is read and dropped
			// without further bytes consumed.
			if(grp == 65534 && elm == 57344)
			{
				DicomObject item = readItemWithFlag(dcm, reader, in, readFlag);
				if(item != null)
				{
					dataLen += item.length;
					seqItems.addElement(item);
					if(readFlag.isFound())
						break;
				}
			}
		} while(true);
	}
	else
	{ // DataLen is 'undefined length'
		seqLengthMode = 2;
		boolean done = false;
		dataLen = 0;
		do
		{
			if(done)
			{
				break;
			}
			int grp = in.readUnsignedShort();
			int elm = in.readUnsignedShort();
	    
			if(grp == 65534 && elm == 57344)
			{   // item tag
				DicomObject item = readItemWithFlag(dcm, reader, in, readFlag);
				if(item != null)
				{
					dataLen += item.length;
					seqItems.addElement(item);
					if(readFlag.isFound())
						break;
				}
			}
			else if(grp == 65534 && elm == 57565)
			{					// sequence delim tag
				// The sequence delimiter's 4-byte length is skipped.
				in.skipBytes(4);
				done = true;
			}
			else
			{    // unexpected tag
				// With Jdt's noSeqDelim option the unexpected tag is pushed back so the next
				// element read starts at it, and the sequence ends; otherwise parsing fails.
				if (Jdt.isNoSeqDelim())
				{
					logger.warn( "unexpected tag read in private sequence of undefined length and seqdelim=true: unreading 4bytes and treating this as end of sequence");
					in.unreadShort(elm);
					in.unreadShort(grp);
				}
				else
				{
					logger.error( "unexpected tag read in private sequence of undefined length and seqdelim=false: throwing exception");
					throw new DicomException( new StringBuffer()
					                    .append("Unexpected tag read: (")
					                    .append(grp)
					                    .append(",")
					                    .append(elm)
					                    .append(") at offset ")
					                    .append(in.getOffset())
					                    .toString());
				}
				done = true;
			} 
		} while(true);
	}
	dataLen += 8;
	return seqItems;
    }

    /**
     * Reads an undefined-length value of unknown type as an item list in syntax 8193, restoring
     * the stream's syntax afterwards. The first item tag turns the element into a sequence (type
     * 10). dataLen becomes the sum of item lengths plus 8, as in readSequenceItems.
     */
    private Vector readUnknownTypeValue(DicomObject dcm, DicomReader reader, DicomInput in)
			throws DicomException, IOException
    {
		Vector seqItems = new Vector();
		int ts = in.getTransferSyntax();
		
		// read the items with Implicit VR until the sequence delimitation tag
		in.setTransferSyntax(8193);
			
			boolean done = false;
			int seqTyp = 10;
			boolean firstItem = true;
			dataLen = 0;
			do
			{
			if(done)
			{
				break;
			}
			int grp = in.readUnsignedShort();
			int elm = in.readUnsignedShort();
	    
			if(grp == 65534 && elm == 57344)
			{   // item tag
				if(firstItem)
				{
				dcm_type = seqTyp; // first item tag: promote VR type to sequence
				firstItem = false;
				}
				DicomObject item = readItemWithFlag(dcm, reader, in, new ReadFlag());
				if(item != null)
				{
				dataLen += item.length;
				seqItems.addElement(item);
				}
			}
			else if(grp == 65534 && elm == 57565)
			{					// sequence delim tag
				in.skipBytes(4);
				done = true;
			}
			else
			{    // unexpected tag
				if (Jdt.isNoSeqDelim())
				{
					logger.warn( "unexpected tag read in private sequence of undefined length and seqdelim=true: unreading 4bytes and treating this as end of sequence");
					in.unreadShort(elm);
					in.unreadShort(grp);
				}
				else
				{
					logger.error( "unexpected tag read in private sequence of undefined length and seqdelim=false: throwing exception");
					throw new DicomException( new StringBuffer()
					                    .append("Unexpected tag read: (")
					                    .append(grp)
					                    .append(",")
					                    .append(elm)
					                    .append(") at offset ")
					                    .append(in.getOffset())
					                    .toString());
				}
				done = true;
			}
			} while(true);
			dataLen += 8;
		in.setTransferSyntax(ts);

		return seqItems;
	}

    private Vector readOtherBytesValue(DicomInput in)
			throws DicomException, IOException
    {
	Vector frags = new Vector();
	dataLen = 0;
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DicomOutput dos = new DicomOutput(baos);
	dos.setTransferSyntax(in.getTransferSyntax());
        int s1 = in.readUnsignedShort();
	dataLen += 2;
	while(true) 
		{
	    int s2 = in.readUnsignedShort();
		if(s1 == 65534 && s2 == 57565)
			{
		    	//end of seq
				in.skipBytes(4);
				dataLen -= 2;
				break;
			}
	    dos.writeShort(s1);
	    dataLen += 2;
	    s1 = s2;
	}
	byte b[] = baos.toByteArray();
	frags.addElement(b);
	return frags;
    }

    /**
     * Reads encapsulated fragments up to the sequence delimiter, counting every byte consumed in
     * dataLen. Example: fragments of 10 and 20 bytes give (4+4+10)+(4+4+20)+(4+4) = 54. A negative
     * fragment length or any tag other than item or sequence delimiter throws.
     */
    private Vector readFragments(DicomInput in)
			throws DicomException, IOException
    {
		Vector frags = new Vector();
		dataLen = 0;
		while(true) 
		{
	        int grp = in.readUnsignedShort();
	        int elm = in.readUnsignedShort();
	        dataLen += 4;
	        if(grp == 65534 && elm == 57565)
	    	{
				//end of seq
				in.skipBytes(4);
				dataLen += 4;
				break;
	     	}
	     	if(grp == 65534 && elm == 57344)
	    	{
				//fragment tag
				int l = in.readInt();
				dataLen += 4;
				if(l < 0)
				{
					throw new DicomException(
								     new StringBuffer()
								     .append("invalid fragment length ")
								     .append(l)
								     .append(" for tag ")
								     .append(DumpUtils.tagDescriptionString(group, element))
								     .toString());
				}
				byte b[] = readFragmentBytes(in, l);
				dataLen += l;
				frags.addElement(b);
	    	}
	     	else 
	    	{
				throw new DicomException( 
							     new StringBuffer()
							     .append("Unexpected tag encountered: (")
							     .append(grp)
							     .append(",")
							     .append(elm)
							     .append(").")
							     .toString());
	    	}
		}
		return frags;
	}

    /**
     * Reads len bytes; lengths above 65536 are read in chunks, reusing one buffer for full chunks.
     * For example, 150000 bytes are read as 65536, 65536 and 18928.
     */
    private byte[] readFragmentBytes(DicomInput in, int len)
			throws IOException
    {
		final int chunkSize = 65536;
		if(len <= chunkSize)
		{
			byte b[] = new byte[len];
			in.readFully(b);
			return b;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream(chunkSize);
		byte buf[] = new byte[chunkSize];
		int remaining = len;
		while(remaining > 0)
		{
			int n = Math.min(remaining, chunkSize);
			byte chunk[] = (n == chunkSize) ? buf : new byte[n];
			in.readFully(chunk);
			baos.write(chunk, 0, n);
			remaining -= n;
		}
		return baos.toByteArray();
    }
    
	/**
	 * For an 8-byte DA value, checks without consuming anything whether the value bytes look like
	 * the start of the next element. That is the case when the first 4 bytes form a tag known to
	 * the dictionary and the 8 bytes are not all ASCII digits. If so, dataLen becomes 0, so
	 * readValue stores an empty value and those bytes are parsed as the next element.
	 */
	private void fixDateCorruption(DicomInput in)
        throws IOException
    {
        if((dcm_type == 11) && (dataLen == 8))	// VR: DA Length: 8 Byte
        {
		    debugTag("Checking DA corruption for:", getGroup(), getElement());
			
			// At end of stream the value cannot be present, so the length is dropped to 0.
			if (in.available() == 0)
			{ 
				logger.debug("0 bytes available in stream: -> resetting tag length to 0");
				dataLen = 0;
				return;
			}
		
            in.mark(8);
        	boolean validNextVR = false;
			int nextGroup = in.readUnsignedShort();
			int nextElement = in.readUnsignedShort();
			
			// heuristic: if the next bytes could be a known tag and the value bytes are not all digits,
			// the DA value is treated as corrupt and its length is reset to 0
		    if (DDict.lookupDDict(nextGroup, nextElement) != Integer.MAX_VALUE) 
			{
		    	debugTag("\t8 next bytes can be interpreted as a known tag", nextGroup, nextElement);
				validNextVR = true;
			}
			else
			{
	        	debugTag("\t8 next bytes can NOT be interpreted as a known tag", nextGroup, nextElement);
			}
	        // Both peeks are undone with reset, so the stream is back at the start of the value.
	        in.reset();
	        
	        boolean negativeTestFail = false;
	        byte tmpByte[] = new byte[8];
	        in.read(tmpByte);
	        for (int nBt = 0; nBt<tmpByte.length; nBt++ )
	        {
				if (tmpByte[nBt]<'0' || tmpByte[nBt]>'9')
				{
		      		debugTag("\tfound non-numerical char for", getGroup(), getElement());
		   	 		negativeTestFail = true;
		    		break;
				}
			}
			if (!negativeTestFail)
			{
	        	debugTag("\tall chars numerical for", getGroup(), getElement());
			}
	        in.reset();
	        
	        if (validNextVR && negativeTestFail)
	        {
	            logger.debug("\t-> RESETTING length to 0");
		        dataLen = 0;
        	}
			else
			{
				logger.debug("\t-> keeping tag as is");
			}
        }
    }

    /**
     * Fills val according to length and type, in a fixed order. The DA check may zero the length
     * first, then empty values, then sequences (defined or undefined), then other undefined
     * lengths, which only types 0, 8 and 24 accept. Everything else is read by length.
     */
    private void readValue(DicomObject dcm, DicomReader reader, DicomInput in, ReadFlag readFlag)
			throws IOException, DicomException
    {
		if (Jdt.isFixDA())
			fixDateCorruption(in); // reset datalen when the DA value looks corrupt

		// pre-conditions ok?
	
		if(dataLen == 0) 
		{
	   		debugTag("VR.readVRData <empty>", group, element);
	    	val = new Vector();
	    	return;
		}

		// Sequences are handled before the -1 check so undefined-length sequences reach
		// readSequenceItems.
		if(dcm_type == 10) 
		{
	    	debugTag("VR.readVRData <sequence>", group, element);
	    	val = readSequenceItems(dcm, reader, in, readFlag);
	    	return;
		}

		if(dataLen == -1) 
		{
		    if(dcm_type == 0) 
		    {
		        debugTag("VR.readVRData <type unknown and undefined length>", group, element);
        	    val = readUnknownTypeValue(dcm, reader, in);
				return;
		    }
			else if(dcm_type == 8 || dcm_type == 24) 
	    	{
				debugTag("VR.readVRData <type OB or OW and undefined length>", group, element);
		    	val = readFragments(in);
				return;
			}
			else 
			{
         		throw new DicomException( new StringBuffer()
		    				    .append("illegal type with undefined length: ")
		    				    .append(DDict.getTypeCodeName(dcm_type))
		    				    .toString());
        	}                     
		}
		debugTag("VR.readVRData <normal>", group, element);
		int ts = in.getTransferSyntax(); // switch to Big-Endian while reading GE Private OW pixeldata element
		// Under syntax 8227 pixel data is read as type 24 with syntax 8195, then the stream is set
		// back; dcm_type stays 24.
		if(group == 32736 && element == 16 && ts == 8227)
		{
	    	debugTag("GEPrivate syntax: setting pixeldata to OW and temporarely switching to ExplicitVRBigEndian to read big endian OW pixel data", group, element);
	    	dcm_type = 24;
	    	in.setTransferSyntax(8195);
		} 
		// An EOF is logged with the tag and declared length and rethrown; the caller decides what
		// to do with the partial element.
		try {
			val = in.readValue(dcm_type, dataLen);
		} catch(EOFException e) {
        	StringBuffer errmsg = new StringBuffer();
        	errmsg.append("Encountered EOFException while reading data part of data element ");
        	errmsg.append(DumpUtils.tagString(group, element));
        	errmsg.append(" with specified length: ");
        	errmsg.append(dataLen);
        	errmsg.append( ". Data Element will be added or not depending on value of Jdt property 'readincompletetag'");
        	logger.error(errmsg.toString());
       		throw e;
		}
		if(group == 32736 && element == 16 && ts == 8227)
		{
	    	debugTag("switching back to GEPrivate", group, element);
	    	ts = 8227;
	    	in.setTransferSyntax(ts);
		}
    }


    /**
     * Picks the type written for a type-22 element. Pixel data becomes 8 at the top level under
     * any syntax other than 8193, 8194 and 8195; otherwise it becomes 8 only with multiple values.
     * Every other tag, known or unknown, becomes 24.
     */
    private int resolveVR(DicomObject obj, int grp, int elm, int ts)
    {
		int typecode = DDict.lookupDDict(grp, elm);
        boolean bTopLevel = obj.getParent() == null;
        boolean bNative   = ts == 8194 || ts == 8193 || ts == 8195;
		switch(typecode)
		{
		default:
	    	return 24;

		case Integer.MAX_VALUE:
	    	return 24;

		case 1184: // PixelData
		    if(bTopLevel && !bNative)
                return 8;

            if(val.size() > 1)
                return 8;
            else
                return 24;
		}
    }

    /**
     * Logs a warning when top-level pixel data under a syntax other than 8193, 8194 and 8195 is
     * about to be written with type 24.
     */
    private void warnPixelDataVR(DicomObject obj, int grp, int elm, int ts)
    {
		int typecode = DDict.lookupDDict(grp, elm);
        boolean bTopLevel = obj.getParent() == null;
        boolean bNative   = ts == 8194 || ts == 8193 || ts == 8195;
		if(typecode == 1184 && bTopLevel && !bNative)
            if(dcm_type == 24)
                logger.warn("Pixeldata in top-level Data Set must have VR OB when transfer syntax is encapsulated");
    }

    private void debugTag(String msg, int g, int e)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(msg);
        sb.append(" ");
        sb.append(DumpUtils.tagDescriptionString(g, e));
        logger.debug(sb.toString());
    }
    
    /**
     * Number of header bytes consumed on read: 8 for short-form and implicit headers, 12 for
     * long-form ones; added to enclosing item lengths.
     */
    protected int headerLength = 0;
    /**
     * 1 until a sequence is read, then 2 for undefined and 3 for defined length; consulted by
     * isUndefinedSeqLength.
     */
    protected int seqLengthMode = 1;
    /**
     * Set by readHeader when the pixel data tag has undefined length.
     */
    protected boolean hasUndefinedPixelLength = false;
    protected JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(VRElement.class);
    
    static final int STATUS_CONTINUE = 1;
    static final int STATUS_STOP = 2;
    static final int STATUS_SKIP = 3;
    static final int READ_CONTINUE = 1;
    static final int READ_DONE = 2;
    static final int READ_STOP = 3;
    static final int READ_SKIP = 4;
    
    /**
     * Mutable flag passed down through nested item reads; once set, each enclosing loop returns
     * what it has read so far.
     */
    class ReadFlag 
	{
        public void setFound(boolean found) 
        {
            this.found = found;
        }
        
        public boolean isFound()
        {
            return found;
        }
        
        boolean found;
        
        ReadFlag() 
        {
            found = false;
        }
    }
}
