package com.syvetia.pts.tools.dicom2opg;

/**
 * File name helpers.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * Name of the image of one frame, e.g. "ct.dcm" frame 2 gives "ct_2".
	 * @param pDicomFileName : dicom file name, without folder
	 * @param pFrameIndex : frame number, from 0
	 * @return file name without its extension, then '_' and the frame index
	 */
	public static String getImageName(String pDicomFileName, int pFrameIndex) {
		int index=pDicomFileName.lastIndexOf('.');
		String name=index>0?pDicomFileName.substring(0,index):pDicomFileName;
		return name+"_"+pFrameIndex;
	}
}
