/*
 * Limits a file chooser to directories and to files ending in a dot plus one of the given
 * extensions, written either as given or upper-cased.
 */
package com.syvetia.pts.tools.dicom2opg.ui;

import java.io.File;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for files which have a given extension.
 * Accepts directories.
 */
class ExtensionFileFilter extends FileFilter {
	public ExtensionFileFilter(String pExtension) {
		mExtensions=new String[]{pExtension};
	}
	public ExtensionFileFilter(String[] pExtensions) {
		// Copied, so later changes to the caller's array do not change the filter.
		mExtensions=Arrays.copyOf(pExtensions,pExtensions.length);
	}
	/**
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	public boolean accept(File pPathname) {
		if (pPathname.isDirectory()) return true;
		for (String extension:mExtensions) {
			// For "dcm", "a.dcm" and "a.DCM" pass but "a.Dcm" does not.
			if (pPathname.getName().endsWith("."+extension) 
					|| pPathname.getName().endsWith("."+extension.toUpperCase())) return true;
		}
		return false;
	}
	/**
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	public String getDescription() {
		// Lists each extension followed by ", ", e.g. "dcm, dcmf, ".
		String desc="";
		for (String extension:mExtensions) {
			desc+=extension+", ";
		}
		return desc;
	}
	private String[] mExtensions;
}
