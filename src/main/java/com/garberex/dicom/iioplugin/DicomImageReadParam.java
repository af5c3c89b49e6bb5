/*
 * Holds two reader options, automatic window/level and applying presentation states.
 */
package com.garberex.dicom.iioplugin;

import javax.imageio.ImageReadParam;

public class DicomImageReadParam extends ImageReadParam {

	private boolean autoWindowLevel, applyPresentationStates;
	
	/**
	 * Both options start true.
	 */
	public DicomImageReadParam() {
		this(true, true);
	}
	
	/**
	 * DicomImageReader reads only applyPresentationStates; a plain ImageReadParam gets these
	 * defaults instead.
	 */
	public DicomImageReadParam(boolean autoWindowLevel, boolean applyPresentationStates) {
		this.autoWindowLevel = autoWindowLevel;
		this.applyPresentationStates = applyPresentationStates;
	}

	public void setAutoWindowLevel(boolean autoWindowLevel) {
		this.autoWindowLevel = autoWindowLevel;
	}
	
	public boolean isAutoWindowLevel() {
		return autoWindowLevel;
	}
	
	public void setApplyPresentationStates(boolean applyPresentationStates) {
		this.applyPresentationStates = applyPresentationStates;
	}
	
	public boolean isApplyPresentationStates() {
		return applyPresentationStates;
	}
}
