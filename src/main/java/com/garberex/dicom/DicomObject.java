package com.garberex.dicom;

import com.garberex.dicom.charset.DicomCharset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A DICOM data set, or a sequence item: its data elements in tag order, and for a file its
 * preamble and file meta information. Tags are named by their dictionary index (see DDict).
 * The get methods give a value in the Java type of its VR: an item DicomObject for SQ, Long for
 * UL and SL, Integer for US and IS, Short for SS, Float for FL, Double for FD, float[] for OF,
 * ATValue for AT, byte[] for OB, OW and UN, and a String without padding for the other VRs.
 */
public class DicomObject {

	/** UID of this implementation in the file meta information (a UUID-derived UID) */
	private static final String IMPLEMENTATION_CLASS_UID = "2.25.253479406383946151307497126417463935937";

	/** elements by group << 16 | element */
	private TreeMap elements = new TreeMap();
	private DicomObject parent;
	private DicomObject fileMetaInformation;
	private byte[] preamble;
	/** 2 undefined, 3 defined length as read */
	private int seqItemLenState;

	/** file offset of the item's (FFFE,E000) tag */
	long offset;
	/** length of the item as read */
	long length;

	public DicomObject() {
	}

	public DicomObject(DicomObject parent) {
		this.parent = parent;
	}

	private static Long key(int group, int element) {
		return new Long((long) group << 16 | element);
	}

	/** adds or replaces an element */
	void push(VRElement el) {
		elements.put(key(el.getGroup(), el.getElement()), el);
	}

	/** @return the element, or null */
	VRElement getVR(int group, int element) {
		return (VRElement) elements.get(key(group, element));
	}

	private VRElement getVR(int tag) {
		return tag == Integer.MAX_VALUE ? null : getVR(DDict.getGroup(tag), DDict.getElement(tag));
	}

	/** @return the element, created empty with the dictionary's VR (US for US or SS) if absent */
	private VRElement element(int group, int element) {
		VRElement el = getVR(group, element);
		if (el == null) {
			int vr = DDict.getTypeCode(group, element);
			el = new VRElement(this, group, element, vr == 21 ? 3 : vr);
			push(el);
		}
		return el;
	}

	private VRElement element(int tag) {
		return element(DDict.getGroup(tag), DDict.getElement(tag));
	}

	/**
	 * @return value 0 of the tag, null if it is absent or has no value
	 */
	public Object get(int tag) {
		return get(tag, 0);
	}

	/**
	 * @return value i of the tag, null if there is none
	 */
	public Object get(int tag, int i) {
		VRElement el = getVR(tag);
		return el == null ? null : value(el, i);
	}

	public Object get_ge(int group, int element) {
		VRElement el = getVR(group, element);
		return el == null ? null : value(el, 0);
	}

	private static Object value(VRElement el, int i) {
		if (i >= el.size())
			return null;
		Object v = el.getValue(i);
		if (!(v instanceof byte[]))
			return v;
		switch (el.getVR()) {
			case 0:
			case 8:
			case 22:
			case 24:
				return v;
			case 15: {
				String s = el.getString(i, true);
				if (s.length() == 0)
					return null;
				return Integer.valueOf(s.startsWith("+") ? s.substring(1) : s);
			}
			default:
				return el.getString(i, true);
		}
	}

	/**
	 * @return value 0 as a String, null if the tag is absent or has no value
	 */
	public String getS(int tag) throws DicomException {
		return getS(tag, 0);
	}

	public String getS(int tag, int i) throws DicomException {
		VRElement el = getVR(tag);
		return el == null || i >= el.size() ? null : el.getString(i);
	}

	public String getString(int tag, int i) throws DicomException {
		return getS(tag, i);
	}

	/**
	 * @return value 0 as an int, Integer.MAX_VALUE if there is none
	 */
	public int getI(int tag) throws DicomException {
		return getI(tag, 0);
	}

	public int getI(int tag, int i) throws DicomException {
		Long l = getLong(tag, i);
		return l == null ? Integer.MAX_VALUE : l.intValue();
	}

	/**
	 * @return value i as a Long, null if there is none
	 */
	public Long getLong(int tag, int i) throws DicomException {
		Object v = get(tag, i);
		if (v == null)
			return null;
		if (v instanceof Number)
			return new Long(((Number) v).longValue());
		try {
			return Long.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			throw new DicomException(tag, "not an integer: " + v);
		}
	}

	public BigDecimal getBigDecimal(int tag, int i) throws DicomException {
		VRElement el = getVR(tag);
		return el == null || i >= el.size() ? null : el.getBigDecimal(i);
	}

	/**
	 * @return the number of values, -1 if the tag is absent
	 */
	public int getSize(int tag) {
		VRElement el = getVR(tag);
		return el == null ? -1 : el.size();
	}

	/**
	 * @return the file offset of the (FFFE,E000) tag of item i of the sequence
	 */
	public long getOffset(int seqTag, int i) {
		return ((DicomObject) get(seqTag, i)).offset;
	}

	/**
	 * Sets value 0 of the tag; see set(int, Object, int).
	 */
	public void set(int tag, Object value) throws DicomException {
		set(tag, value, 0);
	}

	/**
	 * Sets value i of the tag (i = the number of values adds one), creating the element. The
	 * value's class picks the conversion: String, Integer, Long, Short, Float, Double, float[],
	 * byte[] (the internal form), BigDecimal, Person, ATValue or int[] {group, element}, or a
	 * DicomObject item. null leaves the element without values.
	 */
	public void set(int tag, Object value, int i) throws DicomException {
		set_ge(DDict.getGroup(tag), DDict.getElement(tag), value, i);
	}

	public void set_ge(int group, int element, Object value) throws DicomException {
		set_ge(group, element, value, 0);
	}

	public void set_ge(int group, int element, Object value, int i) throws DicomException {
		VRElement el = element(group, element);
		if (value == null)
			el.clear();
		else
			setValue(el, value, i);
	}

	/**
	 * Adds a value to the tag, creating the element.
	 */
	public void append(int tag, Object value) throws DicomException {
		VRElement el = element(tag);
		setValue(el, value, el.size());
	}

	public void setLong(int tag, Long value, int i) throws DicomException {
		element(tag).setLong(value, i);
	}

	public void setInteger(int tag, Integer value, int i) throws DicomException {
		element(tag).setInteger(value, i);
	}

	private static void setValue(DataElement el, Object v, int i) throws DicomException {
		if (v instanceof String)
			el.setString((String) v, i);
		else if (v instanceof Integer)
			el.setInteger((Integer) v, i);
		else if (v instanceof Long)
			el.setLong((Long) v, i);
		else if (v instanceof Short)
			el.setShort((Short) v, i);
		else if (v instanceof Float)
			el.setFloat((Float) v, i);
		else if (v instanceof Double)
			el.setDouble((Double) v, i);
		else if (v instanceof float[])
			el.setFloats((float[]) v, i);
		else if (v instanceof byte[])
			el.setBytes((byte[]) v, i);
		else if (v instanceof BigDecimal)
			el.setBigDecimal((BigDecimal) v, i);
		else if (v instanceof Person)
			el.setPersonName((Person) v, i);
		else if (v instanceof ATValue)
			el.setATValue((ATValue) v, i);
		else if (v instanceof int[])
			el.setATValue(new ATValue(((int[]) v)[0], ((int[]) v)[1]), i);
		else if (v instanceof DicomObject)
			el.setSequenceItem((DicomObject) v, i);
		else
			throw new DicomException(el.getGroup(), el.getElement(), "cannot set a " + v.getClass().getName());
	}

	public DicomObject getFileMetaInformation() {
		return fileMetaInformation;
	}

	public void setFileMetaInformation(DicomObject fileMetaInformation) {
		this.fileMetaInformation = fileMetaInformation;
	}

	public byte[] getPreamble() {
		return preamble;
	}

	public void setPreamble(byte[] preamble) {
		this.preamble = preamble;
	}

	public DicomObject getParent() {
		return parent;
	}

	public void setParent(DicomObject parent) {
		this.parent = parent;
	}

	void setSeqItemLenState(int seqItemLenState) {
		this.seqItemLenState = seqItemLenState;
	}

	/**
	 * @return the character sets of Specific Character Set (0008,0005), those of the parent if
	 *         it is absent, the default repertoire at the top; never empty
	 */
	public DicomCharset[] dicomCharsets() {
		VRElement el = getVR(0x0008, 0x0005);
		if (el == null || el.size() == 0)
			return parent != null ? parent.dicomCharsets() : new DicomCharset[] { DicomCharset.DEFAULT };
		DicomCharset[] charsets = new DicomCharset[el.size()];
		for (int i = 0; i < charsets.length; i++) {
			charsets[i] = DicomCharset.lookup(el.getString(i, true));
			if (charsets[i] == null)
				charsets[i] = DicomCharset.DEFAULT;
		}
		return charsets;
	}

	/**
	 * @param all unused
	 * @return the DataElements in tag order
	 */
	public Enumeration enumerateVRs(boolean all) {
		return new Vector(elements.values()).elements();
	}

	/**
	 * The elements as DicomWriter writes them: each with its value length for the transfer
	 * syntax, with the group lengths that the group option asks for.
	 */
	Enumeration enumerateVRs(int ts, int seqOpt, int grpOpt) {
		Vector result = new Vector();
		Vector group = new Vector();
		int g = -1;
		boolean hasGroupLength = false;
		for (Iterator it = elements.values().iterator(); it.hasNext();) {
			VRElement el = (VRElement) it.next();
			if (el.getGroup() != g) {
				addGroup(result, group, g, hasGroupLength, ts, seqOpt, grpOpt);
				g = el.getGroup();
				hasGroupLength = false;
			}
			if (el.getElement() == 0) {
				hasGroupLength = true;
				continue;
			}
			el.dataLen = LengthCalculator.valueLength(el, ts, seqOpt, grpOpt);
			group.addElement(el);
		}
		addGroup(result, group, g, hasGroupLength, ts, seqOpt, grpOpt);
		return result.elements();
	}

	private void addGroup(Vector result, Vector group, int g, boolean hasGroupLength, int ts, int seqOpt, int grpOpt) {
		if (group.isEmpty())
			return;
		if (grpOpt == DicomWriter.GRPLEN_ALL || (grpOpt == DicomWriter.GRPLEN_KEEP && hasGroupLength)) {
			int len = 0;
			for (int i = 0; i < group.size(); i++)
				len += LengthCalculator.elementLength((VRElement) group.elementAt(i), ts, seqOpt, grpOpt);
			result.addElement(new VRElement(this, g, 0, 1, new Long(len), 4));
		}
		result.addAll(group);
		group.clear();
	}

	/**
	 * Sets new file meta information for the transfer syntax, with the SOP class and instance
	 * of this data set.
	 */
	public void changeDICOMFileMetaInformation(int ts) throws DicomException {
		DicomObject meta = new DicomObject();
		meta.set(28, new byte[] { 0, 1 });
		meta.set(29, getS(62));
		meta.set(30, getS(63));
		try {
			meta.set(31, UID.getUIDEntry(ts).getValue());
		} catch (IllegalValueException e) {
			throw new DicomException(e.getMessage());
		}
		meta.set(32, IMPLEMENTATION_CLASS_UID);
		meta.set(33, "JDT_" + Jdt.getVersion());
		setFileMetaInformation(meta);
	}

	public void read(InputStream in) throws IOException, DicomException {
		read(in, true);
	}

	/**
	 * Reads a DICOM file or data set (see DicomReader) into this object.
	 */
	public void read(InputStream in, boolean readPixelData) throws IOException, DicomException {
		new DicomReader().read(this, in, readPixelData);
	}

	/**
	 * Writes this object as a DICOM file (header true) or data set (see DicomWriter).
	 */
	public void write(OutputStream out, boolean header) throws DicomException, IOException {
		new DicomWriter().write(this, out, header);
	}

	public void write(OutputStream out, boolean header, int ts, boolean undefSeq) throws DicomException, IOException {
		new DicomWriter().write(this, out, header, ts, undefSeq);
	}

	/**
	 * Writes a dump (see DumpUtils) of the file meta information and the data set.
	 */
	public void dumpVRs(OutputStream out) throws IOException {
		StringBuffer sb = new StringBuffer();
		new DumpUtils(true, false).dump(this, sb);
		out.write(sb.toString().getBytes());
		out.flush();
	}
}
