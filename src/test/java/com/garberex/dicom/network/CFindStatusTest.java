/*
 * Checks that CFindStatus.fromCode sorts numeric status codes into the success, pending, cancel,
 * failure and unknown categories.
 */
package com.garberex.dicom.network;

import static org.junit.Assert.*;

import org.junit.Test;

public class CFindStatusTest {

	@Test
	public void fromCode() {
		assertTrue(CFindStatus.fromCode(0).isSuccess());
		assertTrue(CFindStatus.fromCode(0xFF00).isPending());
		assertTrue(CFindStatus.fromCode(0xFF01).isPending());
		assertTrue(CFindStatus.fromCode(0xFE00).isCancel());
		assertTrue(CFindStatus.fromCode(0xA700).isFailure());
		assertTrue(CFindStatus.fromCode(0xA900).isFailure());
		assertTrue(CFindStatus.fromCode(0xC123).isFailure());
		// The code 0xB000 must land only in the unknown category, with every other category test
		// returning false for it.
		CFindStatus unknown = CFindStatus.fromCode(0xB000);
		assertTrue(unknown.isUnknown());
		assertFalse(unknown.isFailure() || unknown.isSuccess() || unknown.isPending() || unknown.isCancel());
	}
}
