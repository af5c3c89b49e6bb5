package com.garberex.dicom;

import com.garberex.log.JdtLogger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * The DicomReader class contains methods for reading DICOM files.
 * 
 */
public class DicomReader
{
	/**
	 * Created per instance, so each reader logs through its own logger obtained from the factory.
	 */
	protected JdtLogger log = null;
	{
		log = Jdt.getJdtLoggerFactory().getJdtLogger(DicomReader.class);
	}

	/** registered listeners */
	private HashMap tagReadListeners = new HashMap();

	public void addTagReadListener(TagReadListener trl, int toadd)
	{
		addTagReadListener(trl, DDict.getGroup(toadd), DDict.getElement(toadd));
	}

	/**
	 * The map key is group * 65535 + element; add, remove and fire must compute it identically.
	 * Example: (0010,0010) gives 16 * 65535 + 16 = 1048576.
	 */
	public synchronized void addTagReadListener(TagReadListener trl, int group, int element)
	{
		// get the listeners for this group,element
		Integer key = new Integer(group * 65535 + element);
		Vector v = (Vector) tagReadListeners.get(key);
		if (v == null)
		{
			// no listeners yet: create vector and add to tagReadListeners
			v = new Vector();
			tagReadListeners.put(key, v);
		}

		// add the listener to this vector
		v.add(trl);
	}

	/**
	 * Global listeners live under the null key, which HashMap permits, so they sit beside the
	 * per-tag lists without colliding with them.
	 */
	public synchronized void addTagReadListener(TagReadListener trl)
	{
		// get all (global) listeners
		Vector v = (Vector) tagReadListeners.get(null);
		if (v == null)
		{
			// no global listeners yet: create vector and add to tagReadListeners
			v = new Vector();
			tagReadListeners.put(null, v);
		}
		v.add(trl);
	}

	public synchronized void removeTagReadListener(TagReadListener trl, int toremove)
	{
		removeTagReadListener(trl, DDict.getGroup(toremove), DDict.getElement(toremove));
	}

	/**
	 * Removing from an unknown tag, or removing a listener that was never added, does nothing. The
	 * emptied list stays in the map.
	 */
	public synchronized void removeTagReadListener(TagReadListener trl, int group, int element)
	{
		// get the listeners for this group,element
		Integer key = new Integer(group * 65535 + element);
		Vector v = (Vector) tagReadListeners.get(key);

		if (v == null) return;

		v.remove(trl);
	}

	public synchronized void removeTagReadListener(TagReadListener trl)
	{
		// get all (global) listeners
		Vector v = (Vector) tagReadListeners.get(null);

		if (v == null) return;

		v.remove(trl);
	}

	/** registered listeners */
	private HashMap sequenceItemReadListeners = new HashMap();

	public void addSequenceItemReadListener(SequenceItemReadListener trl, int toadd)
	{
		addSequenceItemReadListener(trl, DDict.getGroup(toadd), DDict.getElement(toadd));
	}

	/**
	 * Same key scheme as the tag listeners: group * 65535 + element.
	 */
	public synchronized void addSequenceItemReadListener(SequenceItemReadListener trl, int group, int element)
	{
		// get the listeners for this group,element
		Integer key = new Integer(group * 65535 + element);
		Vector v = (Vector) sequenceItemReadListeners.get(key);
		if (v == null)
		{
			// no listeners yet: create vector and add to sequenceItemReadListeners
			v = new Vector();
			sequenceItemReadListeners.put(key, v);
		}

		// add the listener to this vector
		v.add(trl);
	}

	public synchronized void addSequenceItemReadListener(SequenceItemReadListener trl)
	{
		// get all (global) listeners
		Vector v = (Vector) sequenceItemReadListeners.get(null);
		if (v == null)
		{
			// no global listeners yet: create vector and add to sequenceItemReadListeners
			v = new Vector();
			sequenceItemReadListeners.put(null, v);
		}
		v.add(trl);
	}

	public synchronized void removeSequenceItemReadListener(SequenceItemReadListener trl, int toremove)
	{
		removeSequenceItemReadListener(trl, DDict.getGroup(toremove), DDict.getElement(toremove));
	}

	public synchronized void removeSequenceItemReadListener(SequenceItemReadListener trl, int group, int element)
	{
		// get the listeners for this group,element
		Integer key = new Integer(group * 65535 + element);
		Vector v = (Vector) sequenceItemReadListeners.get(key);

		if (v == null) return;

		v.remove(trl);
	}

	public synchronized void removeSequenceItemReadListener(SequenceItemReadListener trl)
	{
		// get all (global) listeners
		Vector v = (Vector) sequenceItemReadListeners.get(null);

		if (v == null) return;

		v.remove(trl);
	}

	/**
	 * Reads an InputStream containing DICOM data and returns a DicomObject. This call is equivalent to read(aStream, true).
	 * @throws IOException for input stream read problems
	 * @throws DicomException for problems in the DICOM stream itself
	 * @param aStream the InputStream to be read
	 * @return a DicomObject
	 */
	public DicomObject read(InputStream aStream) throws IOException, DicomException
	{
		return read(aStream, true);
	}

	/**
	 * Reads an InputStream containing DICOM data into a DicomObject, without reading a DICOM file header.
	 * @param aStream the inputstream to be read
	 * @param transfer_syntax the DICOM transfer syntax that is used in this stream
	 * @param withValues passed on when reading the data elements
	 * @return a DicomObject
	 */
	public DicomObject read(InputStream aStream, int transfer_syntax, boolean withValues) throws IOException, DicomException
	{
		DicomObject result = new DicomObject();
		readDICOMStream(result, new DicomInput(aStream), transfer_syntax, withValues);
		return result;
	}

	/**
	 * Reads an InputStream containing DICOM data into a DicomObject. If the InputStream does not support mark() and reset(), it is wrapped in a
	 * BufferedInputStream. If the stream starts with a 128 byte preamble followed by 'DICM', the preamble and the file meta information are read first.
	 * @throws IOException for input stream read problems
	 * @throws DicomException for problems in the DICOM stream itself
	 * @param aStream the InputStream to be read
	 * @param withValues passed on when reading the data elements
	 * @return a DicomObject
	 */
	public DicomObject read(InputStream aStream, boolean withValues) throws IOException, DicomException
	{
		DicomObject result = new DicomObject();
		read(result, aStream, withValues);
		return result;
	}

	/**
	 * Reads a stream containing DICOM data of one sequence item into a DicomObject.
	 * @param sequenceItemStream an InputStream containing a complete DICOM sequence item
	 * @return a DicomObject containing the data of the sequence item
	 */
	public DicomObject readSequenceItem(InputStream sequenceItemStream, int transfer_syntax) throws IOException, DicomException
	{
		int group, element;

		// The transfer syntax is set before the first read, because it decides how the tag bytes
		// are decoded.
		DicomInput input = new DicomInput(sequenceItemStream);
		input.setTransferSyntax(transfer_syntax);
		group = input.readUnsignedShort();
		element = input.readUnsignedShort();
		if (group == 0xfffe)
		{
			if (element == 0xe000)
			{
				DicomObject result = new DicomObject();
				return new VRElement(result).readSequenceItem(result, this, input);
			}
		}

		// item should start with (fffe,e000)
		throw new DicomException("illegal value for group,element tag, expecting (FFFE,E000)");
	}

	/**
	 * Notifies the registered TagReadListeners that the header of a data element has been read.
	 * @return the event if at least one listener was notified, otherwise null.
	 */
	TagReadEvent fireAfterReadHeader(DataElement dataElement, InputStream bulkDataStream, long bulkDataStreamOffset)
	{
		TagReadEvent actualEvent;
		Vector listeners;
		boolean sink = false;

		// One event object is shared by every listener called below, so changes one listener makes
		// to it are seen by the later ones.
		actualEvent = new TagReadEvent(dataElement, bulkDataStream, bulkDataStreamOffset);

		// first* call all global listeners
		listeners = (Vector) tagReadListeners.get(null);
		if (listeners != null)
		{
			if (listeners.size() > 0)
			{
				sink = true;
				// call all listeners
				for (int i = 0; i < listeners.size(); i++)
					((TagReadListener) listeners.get(i)).afterHeader(actualEvent);
			}
		}

		// call only the listeners that are registered for this group/element
		Integer key = new Integer(dataElement.getGroup() * 65535 + dataElement.getElement());
		listeners = (Vector) tagReadListeners.get(key);

		if (listeners != null)
		{

			if (listeners.size() > 0)
			{
				sink = true;
				// call all listeners
				for (int i = 0; i < listeners.size(); i++)
					((TagReadListener) listeners.get(i)).afterHeader(actualEvent);
			}
		}

		// Null tells the caller that nobody listened for this header.
		if (sink) return actualEvent;
		return null;
	}

	/**
	 * Notifies the registered listeners that implement TagDataReadListener that the data of a data element has been read.
	 * @return the event if at least one listener was notified, otherwise null.
	 */
	TagReadEvent fireAfterReadData(TagReadEvent actualEvent)
	{
		Vector listeners;
		boolean sink = false;

		// first* call all global listeners
		listeners = (Vector) tagReadListeners.get(null);
		if (listeners != null)
		{
			if (listeners.size() > 0)
			{
				for (int i = 0; i < listeners.size(); i++)
				{
					// Only listeners that are instances of TagDataReadListener are notified, even if they were
					// registered as plain TagReadListeners.
					if (TagDataReadListener.class.isAssignableFrom(listeners.get(i).getClass()))
					{
						sink = true;
						// notify this listener
						((TagDataReadListener) listeners.get(i)).afterData(actualEvent);
					}
				}
			}
		}

		// call only the listeners that are registered for this group/element
		Integer key = new Integer(actualEvent.getGroup() * 65535 + actualEvent.getElement());
		listeners = (Vector) tagReadListeners.get(key);

		if (listeners != null)
		{

			if (listeners.size() > 0)
			{
				for (int i = 0; i < listeners.size(); i++)
				{
					if (TagDataReadListener.class.isAssignableFrom(listeners.get(i).getClass()))
					{
						sink = true;
						// notify this listener
						((TagDataReadListener) listeners.get(i)).afterData(actualEvent);
					}
				}
			}
		}

		// Null when no listener of type TagDataReadListener was found for this tag.
		if (sink) return actualEvent;
		return null;
	}

	/** fire this event, all registered SequenceItemReadListeners will be notified */
	void fireAfterReadSequenceItem(DataElement originalElement, DicomObject localObject, DicomInput sequenceItemStream)
	{
		Vector listeners;
		boolean sink = false;

		SequenceItemReadEvent actualEvent = new SequenceItemReadEvent(originalElement, localObject, sequenceItemStream);

		// first* call all global listeners
		listeners = (Vector) sequenceItemReadListeners.get(null);
		if (listeners != null)
		{
			if (listeners.size() > 0)
			{
				// call all listeners
				for (int i = 0; i < listeners.size(); i++)
				{
					sink = true;
					((SequenceItemReadListener) listeners.get(i)).afterSequenceItem(actualEvent);
				}
			}
		}

		// call only the listeners that are registered for this group/element
		Integer key = new Integer(originalElement.getGroup() * 65535 + originalElement.getElement());
		listeners = (Vector) sequenceItemReadListeners.get(key);
		if (listeners != null)
		{
			if (listeners.size() > 0)
			{
				// call all listeners
				for (int i = 0; i < listeners.size(); i++)
				{
					sink = true;
					((SequenceItemReadListener) listeners.get(i)).afterSequenceItem(actualEvent);
				}
			}
		}
	}

	void read(DicomObject dicobject, InputStream instream, boolean withValues) throws IOException, DicomException
	{
		InputStream localInputStream;
		// reset() below needs mark support, so other streams are wrapped in a BufferedInputStream.
		if (instream.markSupported()) localInputStream = instream;
		else
			localInputStream = new BufferedInputStream(instream);

		// checkIfDicomFile consumes 132 bytes, so the read limit of 256 keeps the mark valid for
		// the reset.
		localInputStream.mark(256);

		// Default transfer syntax; readDICOMStream replaces it when file meta information has been
		// read.
		int transfer_syntax = 8193;
		boolean hasFileHeader;
		try
		{
			hasFileHeader = checkIfDicomFile(localInputStream);
		}
		// If it is not clear what the contents are, don't worry, just try
		// to read the inputstream without a file header
		catch (Exception e)
		{
			// Any failure while probing, including a short stream, is treated as "no file header".
			hasFileHeader = false;
		}

		// Rewinds to byte 0, so readHeader reads the preamble again rather than continuing after
		// DICM.
		localInputStream.reset();

		DicomInput localDicomIO = new DicomInput(localInputStream);

		if (hasFileHeader)
		{
			// -1 means reading stopped inside the meta group, so the dataset is not read.
			if (readHeader(dicobject, localDicomIO) == -1) return;
			readDICOMStream(dicobject, localDicomIO, transfer_syntax, withValues);
		}
		else
		{
			readDICOMStream(dicobject, localDicomIO, transfer_syntax, withValues);
		}
	}

	/**
	 * Consumes the 128-byte preamble and 4 more bytes. The caller has to reset the stream
	 * afterwards.
	 */
	public boolean checkIfDicomFile(InputStream instream) throws IOException, DicomException
	{
		byte[] skip = new byte[128];
		byte[] DICM = new byte[4];

		DataInputStream local = new DataInputStream(instream);

		try
		{
			local.readFully(skip);
			local.readFully(DICM);
		}
		catch (EOFException e)
		{
			log.warn("EOFException before reading 132 bytes: not a DICOM file");
			return false;
		}
		// Decoded with the platform default charset.
		String txt = new String(DICM);
		if (txt.equals("DICM")) return true;
		else
			return false;
	}

	void readDICOMStream(DicomObject dicobject, DicomInput instream, int transfer_syntax, boolean withValues) throws IOException, DicomException
	{
		log.debug("DicomObject.readDICOMStream.");

		DicomObject meta_inf = dicobject.getFileMetaInformation();
		// When meta information exists, its Transfer Syntax UID overrides the transfer_syntax
		// argument. An unknown or missing UID falls back to 0x2000.
		if (meta_inf != null)
		{
			try
			{
				// 31: Transfer Syntax UID
				String uid = meta_inf.getS(31);
				transfer_syntax = UID.getUIDEntry(uid == null ? null : uid.trim()).getConstant();
			}
			catch (UnknownUIDException e)
			{
				transfer_syntax = 0x2000;
			}
		}
		instream.setTransferSyntax(transfer_syntax);
		readTags(dicobject, instream, withValues);

		// The tag type post-processing runs only for these two transfer syntaxes.
		if ((transfer_syntax == 8193) || (transfer_syntax == 8227))
		{
			applyRequiredTagTypes(dicobject);
		}
	}

	/**
	 * Read a DICOM Part 10 header and set a DicomObject's preamble and file meta information.
	 * @param dicobject receives preamble and meta information.
	 * @param instream InputStream that the header is to be read from; it is assumed that the stream is already at its beginning.
	 * @return the stream position after the file meta information; -1 if reading stopped within the header.
	 */
	long readHeader(DicomObject dicobject, DicomInput instream) throws IOException, DicomException
	{
		log.debug("DicomObject.readHeader.");

		byte[] preamble = new byte[128];
		byte[] DICM = new byte[4];

		int transfer_syntax;

		// The meta group is always read with 8194, whatever the dataset uses. writeHeader writes
		// it with the same value.
		instream.setTransferSyntax(8194);
		instream.readFully(preamble);
		dicobject.setPreamble(preamble);

		instream.readFully(DICM);
		if ((DICM[0] == 0x44) && (DICM[1] == 0x49) && (DICM[2] == 0x43) && (DICM[3] == 0x4D))
		{
			DicomObject meta_info = new DicomObject();
			dicobject.setFileMetaInformation(meta_info);

			// Used for the dataset when no (0002,0010) element is met in the meta group.
			transfer_syntax = 8192;
			for (;;)
			{
				VRElement el = new VRElement(dicobject);

				// peek at the group number
				int grno = instream.readUnsignedShort();
				// The group number is only peeked at and pushed back, so the loop stops before
				// consuming the first dataset element.
				instream.unreadShort(grno);

				if (grno != 2)
					break;

				int readResult = el.readElement(meta_info, this, instream, true);
				// An element outside group 2 goes into the dataset, not the meta information, and
				// ends the header.
				if (el.getGroup() == 2)
				{
					if (!handleReadResult(meta_info, el, readResult))
						return -1;
				}
				else
				{
					if (!handleReadResult(dicobject, el, readResult))
						return -1;

					// there's no group 2 anymore in this data set so we can stop now
					break;
				}

				// After (0002,0010) is read, entry 31 holds the UID, and it decides the syntax set
				// at the end of this method.
				if ((el.getGroup() == 2) && (el.getElement() == 16))
				{
					try
					{
						String uid = meta_info.getS(31);
						if (uid == null)
							throw new DicomException("missing Transfer Syntax UID data element in file meta information");
						uid = uid.trim();

						transfer_syntax = UID.getUIDEntry(uid).getConstant();
					}
					catch (UnknownUIDException _e)
					{
						instream.setTransferSyntax(8192);
					}
				}
			}
		}
		else
		{
			throw new DicomException("Not a valid DICOM file: missing DICM characters at offset 128");
		}

		// Switched only after the whole meta group has been read, so every meta element is decoded
		// with 8194.
		instream.setTransferSyntax(transfer_syntax);

		return instream.getPosition();
	}

	/**
	 * Reads until handleReadResult says stop. An EOFException is treated as the normal end of the
	 * data.
	 */
	void readTags(DicomObject dicobject, DicomInput instream, boolean withValues) throws IOException, DicomException
	{
		boolean result = true;
		VRElement el;

		while (result)
		{
			el = new VRElement(dicobject);
			try
			{
				int readResult = el.readElement(dicobject, this, instream, withValues);
				if (!handleReadResult(dicobject, el, readResult))
					result = false;
			}
			catch (EOFException _eof)
			{
				result = false;
			}
		}
	}

	/**
	 * 1 keeps the element and continues, 2 drops it and continues, 3 keeps it and stops, 4 stops.
	 * Any other value stops without keeping the element.
	 */
	private boolean handleReadResult(DicomObject dicobject, VRElement element, int readResult)
	{
		switch (readResult)
		{
			case 1:
				dicobject.push(element);
				return true;

			case 2:
				return true;

			case 3:
				dicobject.push(element);
				return false;

			case 4:
				return false;
		}

		return false;
	}

	/**
	 * Changes only elements whose dcm_type is still 22. The returned value reflects only the last
	 * call.
	 */
	private boolean applyRequiredTagTypes(DicomObject dicobject)
	{
		// for some tags whose dcm_type is still 22, set a fixed dcm_type

		boolean result;

		result = applyTagDcmType(dicobject, 1184);
		result = applyTagDcmType(dicobject, 1505);
		result = applyTagDcmType(dicobject, 498);
		result = applyTagDcmType(dicobject, 499);
		result = applyTagDcmType(dicobject, 500);
		result = applyTagDcmType(dicobject, 501);
		result = applyTagDcmType(dicobject, 502);
		result = applyTagDcmType(dicobject, 503);

		// Covers groups 6000 to 603F and 5000 to 503F, 64 groups each.
		for (int i = 0; i < 64; i++)
		{
			result = setDcmTypeIfUnknown(dicobject, 0x6000 + i, 0x3000, 24);
			result = setDcmTypeIfUnknown(dicobject, 0x5000 + i, 0x3000, 8);

			// add handling for US/SS tags
			VRElement overlayRows = dicobject.getVR(0x5000 + i, 0x2002);
			// Element 200C gets type 24 when (5000+i,2002) holds 0. It gets 8 when that element or
			// its value is absent.
			if ((overlayRows != null) && (overlayRows.getValue() != null) && (((Integer) overlayRows.getValue()).intValue() == 0))
			{
				result = setDcmTypeIfUnknown(dicobject, 0x5000 + i, 0x200c, 24);
			}
			else
			{
				result = setDcmTypeIfUnknown(dicobject, 0x5000 + i, 0x200c, 8);
			}
		}

		return result;
	}

	private boolean applyTagDcmType(DicomObject dicobject, int tag)
	{
		return setDcmTypeIfUnknown(dicobject, DDict.getGroup(tag), DDict.getElement(tag), 24);
	}

	/**
	 * Returns true only when the type was changed. A missing element, or a type other than 22,
	 * leaves the element alone and returns false.
	 */
	private boolean setDcmTypeIfUnknown(DicomObject dicobject, int group, int element, int dcm_type)
	{
		VRElement el = dicobject.getVR(group, element);

		if (el != null)
		{
			if (el.dcm_type == 22)
			{
				el.dcm_type = dcm_type;
				return true;
			}
		}

		return false;
	}
}
