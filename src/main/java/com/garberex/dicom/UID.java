/*
 * Maps known UIDs both ways: each entry built in the static block goes through put into one map
 * keyed by its UID string and another keyed by its integer constant. Lookups by string or by
 * constant return the shared entry object and throw a checked exception when nothing matches.
 * transferSyntax is the package-level lookup behind the constants in TransferSyntax; it returns
 * null for an unused constant instead of throwing. The maps are written only during class
 * initialization.
 */
package com.garberex.dicom;

import java.util.HashMap;

/**
 * The UID registry: the SOP classes and transfer syntaxes the toolkit knows, each under a
 * constant (SOP classes from 4097, Verification; transfer syntaxes from 8193, Implicit VR Little
 * Endian). 8192 stands for an unknown transfer syntax and has no entry.
 */
public class UID {

	/**
	 * Keyed by UID string, such as "1.2.840.10008.1.2". Both maps are declared above the static
	 * block so they exist before it runs; placed after it, the first put would meet a null map.
	 */
	private static final HashMap byValue = new HashMap();
	/**
	 * Keyed by the boxed constant; lookups box their int argument too, and equal Integer values
	 * match as keys.
	 */
	private static final HashMap byConstant = new HashMap();

	static {
		// SOP classes 4097 to 4107 carry their full UID strings; the storage classes from 4120 on
		// get theirs through storage.
		sop(4097, "1.2.840.10008.1.1", "Verification SOP Class");
		sop(4098, "1.2.840.10008.1.3.10", "Media Storage Directory Storage");
		sop(4099, "1.2.840.10008.1.20.1", "Storage Commitment Push Model SOP Class");
		sop(4100, "1.2.840.10008.3.1.2.3.3", "Modality Performed Procedure Step SOP Class");
		sop(4101, "1.2.840.10008.5.1.4.1.2.1.1", "Patient Root Query/Retrieve Information Model - FIND");
		sop(4102, "1.2.840.10008.5.1.4.1.2.1.2", "Patient Root Query/Retrieve Information Model - MOVE");
		sop(4103, "1.2.840.10008.5.1.4.1.2.1.3", "Patient Root Query/Retrieve Information Model - GET");
		sop(4104, "1.2.840.10008.5.1.4.1.2.2.1", "Study Root Query/Retrieve Information Model - FIND");
		sop(4105, "1.2.840.10008.5.1.4.1.2.2.2", "Study Root Query/Retrieve Information Model - MOVE");
		sop(4106, "1.2.840.10008.5.1.4.1.2.2.3", "Study Root Query/Retrieve Information Model - GET");
		sop(4107, "1.2.840.10008.5.1.4.31", "Modality Worklist Information Model - FIND");
		// storage adds the common prefix, so 4120 gets "1.2.840.10008.5.1.4.1.1.1" and 4127 gets
		// "1.2.840.10008.5.1.4.1.1.2".
		storage(4120, "1", "Computed Radiography Image Storage");
		storage(4121, "1.1", "Digital X-Ray Image Storage - For Presentation");
		storage(4122, "1.1.1", "Digital X-Ray Image Storage - For Processing");
		storage(4123, "1.2", "Digital Mammography X-Ray Image Storage - For Presentation");
		storage(4124, "1.2.1", "Digital Mammography X-Ray Image Storage - For Processing");
		storage(4125, "1.3", "Digital Intra-Oral X-Ray Image Storage - For Presentation");
		storage(4126, "1.3.1", "Digital Intra-Oral X-Ray Image Storage - For Processing");
		storage(4127, "2", "CT Image Storage");
		storage(4128, "2.1", "Enhanced CT Image Storage");
		storage(4129, "2.2", "Legacy Converted Enhanced CT Image Storage");
		storage(4130, "3", "Ultrasound Multi-frame Image Storage (Retired)");
		storage(4131, "3.1", "Ultrasound Multi-frame Image Storage");
		storage(4132, "4", "MR Image Storage");
		storage(4133, "4.1", "Enhanced MR Image Storage");
		storage(4134, "4.2", "MR Spectroscopy Storage");
		storage(4135, "4.3", "Enhanced MR Color Image Storage");
		storage(4136, "4.4", "Legacy Converted Enhanced MR Image Storage");
		storage(4137, "5", "Nuclear Medicine Image Storage (Retired)");
		storage(4138, "6", "Ultrasound Image Storage (Retired)");
		storage(4139, "6.1", "Ultrasound Image Storage");
		storage(4140, "6.2", "Enhanced US Volume Storage");
		storage(4141, "7", "Secondary Capture Image Storage");
		storage(4142, "7.1", "Multi-frame Single Bit Secondary Capture Image Storage");
		storage(4143, "7.2", "Multi-frame Grayscale Byte Secondary Capture Image Storage");
		storage(4144, "7.3", "Multi-frame Grayscale Word Secondary Capture Image Storage");
		storage(4145, "7.4", "Multi-frame True Color Secondary Capture Image Storage");
		storage(4146, "9.1.1", "12-lead ECG Waveform Storage");
		storage(4147, "9.1.2", "General ECG Waveform Storage");
		storage(4148, "9.1.3", "Ambulatory ECG Waveform Storage");
		storage(4149, "9.2.1", "Hemodynamic Waveform Storage");
		storage(4150, "9.3.1", "Cardiac Electrophysiology Waveform Storage");
		storage(4151, "9.4.1", "Basic Voice Audio Waveform Storage");
		storage(4152, "9.4.2", "General Audio Waveform Storage");
		storage(4153, "9.5.1", "Arterial Pulse Waveform Storage");
		storage(4154, "9.6.1", "Respiratory Waveform Storage");
		storage(4155, "11.1", "Grayscale Softcopy Presentation State Storage");
		storage(4156, "11.2", "Color Softcopy Presentation State Storage");
		storage(4157, "11.3", "Pseudo-Color Softcopy Presentation State Storage");
		storage(4158, "11.4", "Blending Softcopy Presentation State Storage");
		storage(4159, "11.5", "XA/XRF Grayscale Softcopy Presentation State Storage");
		storage(4160, "12.1", "X-Ray Angiographic Image Storage");
		storage(4161, "12.1.1", "Enhanced XA Image Storage");
		storage(4162, "12.2", "X-Ray Radiofluoroscopic Image Storage");
		storage(4163, "12.2.1", "Enhanced XRF Image Storage");
		storage(4164, "13.1.1", "X-Ray 3D Angiographic Image Storage");
		storage(4165, "13.1.2", "X-Ray 3D Craniofacial Image Storage");
		storage(4166, "13.1.3", "Breast Tomosynthesis Image Storage");
		storage(4167, "20", "Nuclear Medicine Image Storage");
		storage(4168, "30", "Parametric Map Storage");
		storage(4169, "66", "Raw Data Storage");
		storage(4170, "66.1", "Spatial Registration Storage");
		storage(4171, "66.2", "Spatial Fiducials Storage");
		storage(4172, "66.3", "Deformable Spatial Registration Storage");
		storage(4173, "66.4", "Segmentation Storage");
		storage(4174, "66.5", "Surface Segmentation Storage");
		storage(4175, "67", "Real World Value Mapping Storage");
		storage(4176, "77.1.1", "VL Endoscopic Image Storage");
		storage(4177, "77.1.1.1", "Video Endoscopic Image Storage");
		storage(4178, "77.1.2", "VL Microscopic Image Storage");
		storage(4179, "77.1.2.1", "Video Microscopic Image Storage");
		storage(4180, "77.1.3", "VL Slide-Coordinates Microscopic Image Storage");
		storage(4181, "77.1.4", "VL Photographic Image Storage");
		storage(4182, "77.1.4.1", "Video Photographic Image Storage");
		storage(4183, "77.1.5.1", "Ophthalmic Photography 8 Bit Image Storage");
		storage(4184, "77.1.5.2", "Ophthalmic Photography 16 Bit Image Storage");
		storage(4185, "77.1.5.3", "Stereometric Relationship Storage");
		storage(4186, "77.1.5.4", "Ophthalmic Tomography Image Storage");
		storage(4187, "77.1.6", "VL Whole Slide Microscopy Image Storage");
		storage(4188, "78.1", "Lensometry Measurements Storage");
		storage(4189, "78.2", "Autorefraction Measurements Storage");
		storage(4190, "78.3", "Keratometry Measurements Storage");
		storage(4191, "78.4", "Subjective Refraction Measurements Storage");
		storage(4192, "78.5", "Visual Acuity Measurements Storage");
		storage(4193, "78.6", "Spectacle Prescription Report Storage");
		storage(4194, "78.7", "Ophthalmic Axial Measurements Storage");
		storage(4195, "78.8", "Intraocular Lens Calculations Storage");
		storage(4196, "79.1", "Macular Grid Thickness and Volume Report Storage");
		storage(4197, "80.1", "Ophthalmic Visual Field Static Perimetry Measurements Storage");
		storage(4198, "81.1", "Ophthalmic Thickness Map Storage");
		storage(4199, "88.11", "Basic Text SR Storage");
		storage(4200, "88.22", "Enhanced SR Storage");
		storage(4201, "88.33", "Comprehensive SR Storage");
		storage(4202, "88.34", "Comprehensive 3D SR Storage");
		storage(4203, "88.40", "Procedure Log Storage");
		storage(4204, "88.50", "Mammography CAD SR Storage");
		storage(4205, "88.59", "Key Object Selection Document Storage");
		storage(4206, "88.65", "Chest CAD SR Storage");
		storage(4207, "88.67", "X-Ray Radiation Dose SR Storage");
		storage(4208, "88.69", "Colon CAD SR Storage");
		storage(4209, "88.70", "Implantation Plan SR Storage");
		storage(4210, "90.1", "Content Assessment Results Storage");
		storage(4211, "104.1", "Encapsulated PDF Storage");
		storage(4212, "104.2", "Encapsulated CDA Storage");
		storage(4213, "128", "Positron Emission Tomography Image Storage");
		storage(4214, "128.1", "Legacy Converted Enhanced PET Image Storage");
		storage(4215, "130", "Enhanced PET Image Storage");
		storage(4216, "131", "Basic Structured Display Storage");
		storage(4217, "481.1", "RT Image Storage");
		storage(4218, "481.2", "RT Dose Storage");
		storage(4219, "481.3", "RT Structure Set Storage");
		storage(4220, "481.4", "RT Beams Treatment Record Storage");
		storage(4221, "481.5", "RT Plan Storage");
		storage(4222, "481.6", "RT Brachy Treatment Record Storage");
		storage(4223, "481.7", "RT Treatment Summary Record Storage");
		storage(4224, "481.8", "RT Ion Plan Storage");
		storage(4225, "481.9", "RT Ion Beams Treatment Record Storage");
		// Transfer syntaxes from 8193 on; 8195 is the constant that HeaderInput and DicomOutput
		// take as big endian.
		ts(8193, "1.2.840.10008.1.2", "Implicit VR Little Endian");
		ts(8194, "1.2.840.10008.1.2.1", "Explicit VR Little Endian");
		ts(8195, "1.2.840.10008.1.2.2", "Explicit VR Big Endian");
		ts(8196, "1.2.840.10008.1.2.4.50", "JPEG Baseline (Process 1)");
		ts(8197, "1.2.840.10008.1.2.5", "RLE Lossless");
		ts(8198, "1.2.840.10008.1.2.4.70", "JPEG Lossless, Non-Hierarchical, First-Order Prediction (Process 14 [Selection Value 1])");
		// The position in this array sets both the constant and the last UID component, so
		// inserting or reordering a name shifts every later entry's constant and UID together.
		String[] jpeg = { "Extended (Process 2 & 4)", "Extended (Process 3 & 5)",
				"Spectral Selection, Non-Hierarchical (Process 6 & 8)", "Spectral Selection, Non-Hierarchical (Process 7 & 9)",
				"Full Progression, Non-Hierarchical (Process 10 & 12)", "Full Progression, Non-Hierarchical (Process 11 & 13)",
				"Lossless, Non-Hierarchical (Process 14)", "Lossless, Non-Hierarchical (Process 15)",
				"Extended, Hierarchical (Process 16 & 18)", "Extended, Hierarchical (Process 17 & 19)",
				"Spectral Selection, Hierarchical (Process 20 & 22)", "Spectral Selection, Hierarchical (Process 21 & 23)",
				"Full Progression, Hierarchical (Process 24 & 26)", "Full Progression, Hierarchical (Process 25 & 27)",
				"Lossless, Hierarchical (Process 28)", "Lossless, Hierarchical (Process 29)" };
		// Index i gives constant 8199 + i and suffix 51 + i: i = 0 yields 8199,
		// "1.2.840.10008.1.2.4.51", "JPEG Extended (Process 2 & 4)"; the last of the 16, i = 15,
		// yields 8214 with suffix 66, right below 8215.
		for (int i = 0; i < jpeg.length; i++)
			ts(8199 + i, "1.2.840.10008.1.2.4." + (51 + i), "JPEG " + jpeg[i]);
		// The constant that TransferSyntax.DeflatedExplicitVRLittleEndianUID looks up.
		ts(8215, "1.2.840.10008.1.2.1.99", "Deflated Explicit VR Little Endian");
		ts(8216, "1.2.840.10008.1.2.4.80", "JPEG-LS Lossless Image Compression");
		ts(8217, "1.2.840.10008.1.2.4.81", "JPEG-LS Lossy (Near-Lossless) Image Compression");
		ts(8218, "1.2.840.10008.1.2.4.92", "JPEG 2000 Part 2 Multi-component Image Compression (Lossless Only)");
		ts(8219, "1.2.840.10008.1.2.4.93", "JPEG 2000 Part 2 Multi-component Image Compression");
		ts(8220, "1.2.840.10008.1.2.4.94", "JPIP Referenced");
		ts(8221, "1.2.840.10008.1.2.4.95", "JPIP Referenced Deflate");
		ts(8222, "1.2.840.10008.1.2.4.100", "MPEG2 Main Profile / Main Level");
		ts(8223, "1.2.840.10008.1.2.4.101", "MPEG2 Main Profile / High Level");
		ts(8224, "1.2.840.10008.1.2.4.90", "JPEG 2000 Image Compression (Lossless Only)");
		ts(8225, "1.2.840.10008.1.2.4.91", "JPEG 2000 Image Compression");
		// LengthCalculator gives this constant the same short element headers as 8193, outside
		// group 2.
		ts(8227, "1.2.840.113619.5.2", "Implicit VR Little Endian, Big Endian Pixel Data (private)");
		// Added as a plain UIDEntry, so it is found by string or constant but is neither a
		// SOPClassUID nor a TransferSyntaxUID.
		put(new UIDEntry(12289, "1.2.840.10008.3.1.1.1", "DICOM Application Context Name", 5));
	}

	/**
	 * Each SOP class passes kind 1 to UIDEntry through SOPClassUID.
	 */
	private static void sop(int constant, String value, String name) {
		put(new SOPClassUID(constant, value, name));
	}

	/**
	 * The suffix is appended after a dot, so it is written without a leading dot.
	 */
	private static void storage(int constant, String suffix, String name) {
		sop(constant, "1.2.840.10008.5.1.4.1.1." + suffix, name);
	}

	/**
	 * Each transfer syntax passes kind 3 to UIDEntry through TransferSyntaxUID.
	 */
	private static void ts(int constant, String value, String name) {
		put(new TransferSyntaxUID(constant, value, name));
	}

	/**
	 * Registers the entry under both keys. A second entry with an equal value or constant would
	 * replace the first in that map only, leaving the two maps disagreeing.
	 */
	private static void put(UIDEntry entry) {
		byValue.put(entry.getValue(), entry);
		byConstant.put(new Integer(entry.getConstant()), entry);
	}

	/**
	 * Only for transfer syntax constants: 8192 or another unused constant returns null, while the
	 * constant of another kind, such as 4097, fails the cast with ClassCastException.
	 */
	static TransferSyntaxUID transferSyntax(int constant) {
		return (TransferSyntaxUID) byConstant.get(new Integer(constant));
	}

	/**
	 * @param uid a UID such as "1.2.840.10008.1.2"
	 * @throws UnknownUIDException if the UID is null or not in the registry
	 */
	public static UIDEntry getUIDEntry(String uid) throws UnknownUIDException {
		// A null UID finds no entry and so ends in the same exception as an unknown one.
		UIDEntry entry = uid == null ? null : (UIDEntry) byValue.get(uid);
		// Strings that are not registered raise UnknownUIDException, while unknown constants raise
		// IllegalValueException instead.
		if (entry == null)
			throw new UnknownUIDException("unknown UID: " + uid);
		// The shared registry object is returned, so callers with the same UID get the same
		// instance.
		return entry;
	}

	/**
	 * @param constant the constant of a UID, such as 8193
	 * @throws IllegalValueException if no UID has that constant
	 */
	public static UIDEntry getUIDEntry(int constant) throws IllegalValueException {
		// For example, 8192 has no entry and raises IllegalValueException with the message
		// "unknown UID constant: 8192".
		UIDEntry entry = (UIDEntry) byConstant.get(new Integer(constant));
		if (entry == null)
			throw new IllegalValueException("unknown UID constant: " + constant);
		// Works for every kind, including the application context entry 12289 that transferSyntax
		// cannot cast.
		return entry;
	}
}
