package com.garberex.dicom;

import com.garberex.log.JdtLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * The DicomWriter class contains methods for writing DICOM files.
 * 
 */
public class DicomWriter
{
	/** group length option: none */
	public static final int GRPLEN_NONE = 0x0001;
	/** group length option: all */
	public static final int GRPLEN_ALL = 0x0002;
	/** group length option: keep */
	public static final int GRPLEN_KEEP = 0x0003;

	/** file option: no DICOM file */
	public static final int DCMFILE_NO = 0x1005;
	/** file option: DICOM file */
	public static final int DCMFILE_YES = 0x1006;
	/** file option: generate */
	public static final int DCMFILE_GENERATE = 0x1007;

	/** write an undefined length for sequences */
	public static final int SEQLEN_UNDEFINED = 0x2008;
	/** write a defined length for sequences */
	public static final int SEQLEN_DEFINED = 0x2009;
	/** sequence length option: keep and undefined */
	public static final int SEQLEN_KEEPANDUNDEF = 0x2010;
	/** sequence length option: keep and defined */
	public static final int SEQLEN_KEEPANDDEF = 0x2011;

	/** logging */
	protected JdtLogger log = null;
	{
		// Created per instance from the logger factory.
		log = Jdt.getJdtLoggerFactory().getJdtLogger(DicomWriter.class);
	}

	/**
	 * Write a DicomObject to an OutputStream. The transfer syntax in the meta information of the object will be used; if it can not be determined,
	 * 8193 is used.<BR>
	 * If headerFlag is true and the object has no meta information, the meta information is generated first and the object is written as a DICOM
	 * file; otherwise only the dataset is written.
	 */
	public void write(DicomObject object, OutputStream stream, boolean headerFlag) throws DicomException, IOException
	{
		// if the metaInf is missing and the object is to be written as a file, generate meta information from the dataset
		DicomObject metaInf = object.getFileMetaInformation();
		// Generation is skipped when meta information already exists, so an existing Transfer
		// Syntax UID is kept.
		if (headerFlag && (metaInf == null))
			object.changeDICOMFileMetaInformation(8193);

		int ts;
		// check if the transfer syntax is OK; get the UIDENtry
		try
		{
			// metaInf was fetched before any generation. When it was null this throws, and ts
			// becomes 8193, the same syntax the generated meta information uses. An unknown UID
			// also falls back to 8193.
			ts = UID.getUIDEntry(metaInf.getS(31)).getConstant();
		}
		catch (Exception e)
		{
			ts = 8193;
		}

		// When headerFlag is true and meta information exists, writeFile takes the syntax from the
		// meta information, not from ts.
		write(object, stream, headerFlag, ts, Jdt.isWriteDefaultUndefLenSequences(), Jdt.isWriteDefaultGroupLengths());
	}

	/**
	 * Write a DicomObject to an OutputStream, writing group lengths. Equivalent to write(object, stream, headerFlag, transferSyntax, defSeq, true).
	 */
	public void write(DicomObject object, OutputStream stream, boolean headerFlag, int transferSyntax, boolean defSeq) throws DicomException,
			IOException
	{
		write(object, stream, headerFlag, transferSyntax, defSeq, true);
	}

	/**
	 * Write a DicomObject to an OutputStream. <BR>
	 * To write a <I>complete</I> DICOM file: pass true to the headerFlag parameter. If the object has no meta object in it yet, it will be generated
	 * with the given transfer syntax and added to the object.<BR>
	 * To write a DicomObject 'mid-stream': pass false to the headerFlag parameter.
	 * @param object the DicomObject that is to write to the output stream
	 * @param stream the OutputStream where the DicomObject is to be written in
	 * @param headerFlag indicates whether a (DICOM 10) header must be written
	 * @param transferSyntax the TransferSyntax to write the dataset with if headerFlag = false, or to generate missing meta information with otherwise
	 * @param defSeq if true, SEQLEN_UNDEFINED is used; if false, SEQLEN_DEFINED
	 * @param groupFlag if true, GRPLEN_ALL is used; if false, GRPLEN_NONE
	 */
	public void write(DicomObject object, OutputStream stream, boolean headerFlag, int transferSyntax, boolean defSeq, boolean groupFlag) throws DicomException,
			IOException
	{
		// true selects undefined sequence lengths and false selects defined ones. The name does
		// not match this mapping.
		int seqlen_opt = defSeq ? SEQLEN_UNDEFINED : SEQLEN_DEFINED;
		int group_opt = groupFlag ? GRPLEN_ALL : GRPLEN_NONE;

		if (headerFlag)
		{
			// if the metaInf is missing, generate meta information with the specified transfer syntax
			DicomObject metaInf = object.getFileMetaInformation();
			// An existing meta object is kept, and then transferSyntax has no effect on the file
			// written.
			if (metaInf == null)
				object.changeDICOMFileMetaInformation(transferSyntax);

			// write Dicom file
			writeFile(object, stream, seqlen_opt, group_opt);
		}
		else
		{
			// else - write a simple dataset with the specified transfer syntax
			writeDataSet(object, stream, transferSyntax, seqlen_opt, group_opt);
		}
	}

	/**
	 * Write a DicomObject to an OutputStream as a complete DICOM file. If the object has no meta information, do <I>not</I> create it.
	 * @param object the object that is to be written
	 * @param stream the OutputStream the object must be written in
	 * @param seqlen_opt indicates how to write sequences
	 * @param group_opt indicates what to do with group length fields (gggg,0000)
	 */
	public void writeFile(DicomObject object, OutputStream stream, int seqlen_opt, int group_opt) throws DicomException, IOException
	{
		validateOptions(seqlen_opt, group_opt);

		DicomObject metaInf = object.getFileMetaInformation();
		if (metaInf == null)
			throw new DicomException("Cannot write DICOM file: no meta information object specified in DicomObject");

		// check if the set transfer syntax is valid
		int transfer_syntax;
		String tfuid = null;
		// The transfer syntax is validated before anything is written, so on failure the stream
		// stays untouched.
		if (metaInf.getSize(31) > 0)
		{
			try
			{
				tfuid = (String) metaInf.get(31);
				transfer_syntax = UID.getUIDEntry(tfuid).getConstant();
			}
			catch (UnknownUIDException e)
			{
				throw new DicomException("Cannot write DICOM file: unknown transfer syntax '" + tfuid + "'");
			}
		}
		else
		{
			throw new DicomException("Cannot write DICOM file: transfer syntax missing in file meta information");
		}

		writeHeader(object, stream);
		writeTags(object, stream, transfer_syntax, seqlen_opt, group_opt);
	}

	/**
	 * Write only the dataset of a DicomObject; no header information is used.
	 * @param object the object that is to be written
	 * @param stream the OutputStream the object must be written in
	 * @param transferSyntax the transfer syntax that is used for writing this dicomobject
	 * @param seqlen_opt indicates how to write sequences
	 * @param group_opt indicates what to do with group length fields (gggg,0000)
	 */
	public void writeDataSet(DicomObject object, OutputStream stream, int transferSyntax, int seqlen_opt, int group_opt) throws DicomException,
			IOException
	{
		validateOptions(seqlen_opt, group_opt);
		writeTags(object, stream, transferSyntax, seqlen_opt, group_opt);
	}

	private void validateOptions(int seqlen_opt, int group_opt)
	{
		if ((group_opt < GRPLEN_NONE) || (group_opt > GRPLEN_KEEP))
			throw new IllegalArgumentException("Illegal value for groupOpt");
		// Only the bounds are checked, so each group of option constants has to stay contiguous
		// and ordered.
		if ((seqlen_opt < SEQLEN_UNDEFINED) || (seqlen_opt > SEQLEN_KEEPANDDEF))
			throw new IllegalArgumentException("Illegal value for seqLengthOpt");
	}

	void writeHeader(DicomObject object, OutputStream stream) throws IOException, DicomException
	{
		log.debug("DicomObject.writeHeader.");

		// write preamble
		byte[] preamble;
		preamble = object.getPreamble();
		if (preamble == null)
			preamble = new byte[128];

		// Checked only when assertions are enabled. Otherwise a preamble of another length is
		// written as it is.
		assert preamble.length == 128;
		stream.write(preamble);

		// write DICM string
		stream.write('D');
		stream.write('I');
		stream.write('C');
		stream.write('M');

		// write meta information group
		writeTags(object.getFileMetaInformation(), stream, 8194, SEQLEN_DEFINED, GRPLEN_ALL);
	}

	void writeTags(DicomObject object, OutputStream stream, int transfer_syntax, int seqlen_opt, int group_opt) throws IOException, DicomException
	{
		log.debug("DicomObject.writeTags.");

		DicomValueWriter output = new DicomValueWriter(stream);
		output.setTransferSyntax(transfer_syntax);

		// The syntax and options go into the enumeration too, because it decides which elements,
		// such as group lengths, are produced.
		for (Enumeration en = object.enumerateVRs(transfer_syntax, seqlen_opt, group_opt); en.hasMoreElements();)
		{
			VRElement el = (VRElement) en.nextElement();

			// The element header must be written before its value.
			el.writeHeader(output, seqlen_opt);
			el.writeValue(output, seqlen_opt, group_opt);
		}
	}
}
