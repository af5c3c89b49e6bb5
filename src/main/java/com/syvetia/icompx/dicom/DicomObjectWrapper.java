/*
 * Makes a DICOM data set Java-serializable. The object itself is transient, so writeObject encodes
 * it to a byte array in explicit VR little endian and writes that after the default fields.
 * readObject reads them back in the same order and parses the array with the same syntax. Codec
 * failures surface as IOException.
 */
package com.syvetia.icompx.dicom;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.TransferSyntax;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable holder of a DicomObject, the content of a DICOM fragment file (.dcmf). The data set
 * is serialized as DICOM bytes in explicit VR little endian, without file meta information.
 */
public class DicomObjectWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	public DicomObjectWrapper(DicomObject pDicomObject) {
		mDicomObject = pDicomObject;
	}

	public DicomObject getDicomObject() {
		return mDicomObject;
	}

	private void writeObject(ObjectOutputStream pOut) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// Encoding into a buffer first means a DicomException is thrown before anything has
			// been written to the stream.
			mDicomObject.write(bytes, false, TransferSyntax.ExplicitVRLittleEndianUID.getConstant(), true);
		} catch (DicomException e) {
			throw new IOException("Unable to serialize DICOM object: " + e.getMessage(), e);
		}
		pOut.defaultWriteObject();
		pOut.writeObject(bytes.toByteArray());
	}

	private void readObject(ObjectInputStream pIn) throws IOException, ClassNotFoundException {
		// Must mirror writeObject: default fields first, then the single byte array.
		pIn.defaultReadObject();
		byte[] bytes = (byte[]) pIn.readObject();
		try {
			mDicomObject = new DicomReader().read(new ByteArrayInputStream(bytes), TransferSyntax.ExplicitVRLittleEndianUID.getConstant(), true);
		} catch (DicomException e) {
			throw new IOException("Unable to deserialize DICOM object: " + e.getMessage(), e);
		}
	}

	private transient DicomObject mDicomObject;
}
