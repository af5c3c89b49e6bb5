/*
 * Puts the four uncompressed transfer syntaxes in constants, read from the UID registry by their
 * constants, which first fills the registry.
 */
package com.garberex.dicom;

/**
 * The uncompressed transfer syntaxes.
 */
public class TransferSyntax {

	public static final TransferSyntaxUID ImplicitVRLittleEndianUID = UID.transferSyntax(8193);
	public static final TransferSyntaxUID ExplicitVRLittleEndianUID = UID.transferSyntax(8194);
	public static final TransferSyntaxUID ExplicitVRBigEndianUID = UID.transferSyntax(8195);
	public static final TransferSyntaxUID DeflatedExplicitVRLittleEndianUID = UID.transferSyntax(8215);
}
