package com.syvetia.pts.tools.dicom2opg;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Gives the output of the conversion of one frame of a DICOM file.
 */
public interface WriterFactory {

	/**
	 * @param pDicomFile : dicom file processed
	 * @param pFrameIndex : frame number processed, from 0
	 * @return writer receiving the frame's .opg text
	 */
	Writer getWriter(File pDicomFile, int pFrameIndex) throws IOException;
}
