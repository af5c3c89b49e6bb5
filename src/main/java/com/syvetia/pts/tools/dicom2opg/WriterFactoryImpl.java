package com.syvetia.pts.tools.dicom2opg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import com.syvetia.pts.tools.dicom2opg.Dicom2Opg.CfgProperties;

/**
 * 
 * WriterFactory implementation that saves result data into a text file
 * under the same path as dicom file (by default) 
 *
 */
public class WriterFactoryImpl implements WriterFactory {

	/**
	 * Constructor
	 * @param pProperties props specifying where result will be saved
	 */
	public WriterFactoryImpl(Properties pProperties) {
		mProperties=pProperties;
	}

	/**
	 * @see WriterFactory#getWriter(File, int)
	 */
	@Override
	public Writer getWriter(File pDicomFile, int pFrameIndex) throws IOException {
		File outputFile=null;
		Writer out;
		// Boolean.parseBoolean gives false for a missing property, so output goes to a file unless
		// useStdOut is explicitly "true". Closing the returned writer also closes System.out.
		if (Boolean.parseBoolean(mProperties.getProperty(CfgProperties.useStdOut.name()))) {
			out = new OutputStreamWriter(System.out);
		} else {
			outputFile=createOutputfile(pDicomFile,pFrameIndex);

			// FileWriter truncates an existing file, which is what the overwrite option relies on.
			out = new BufferedWriter(new FileWriter(outputFile));
		}
		return out;
	}

	/**
	 * create output file in wanted location w.r.t options
	 * @param pDicomFile : dicom file processed
	 * @param pFrameIndex : frame number processed
	 * @return output file
	 */
	private File createOutputfile(File pDicomFile, int pFrameIndex) {
		File outputDir=null;
		String outputDirname=mProperties.getProperty(CfgProperties.outputDir.name());
		// The outputDir property is expected to be present. An empty value means the output goes
		// next to the dicom file.
		if (outputDirname.equals("")) {
			outputDir=pDicomFile.getParentFile();//default is in the same folder than dicom file
		} else {
			outputDir=new File(outputDirname);
			if (!outputDir.exists()) {
				System.out.println("Output dir '"+outputDir+"' does not exist - Creating it...");
				outputDir.mkdirs();
			}
		}
		String imageName = FileUtil.getImageName(pDicomFile.getName(),pFrameIndex);
		String outputFilename=imageName+".opg";
		File outputFile=new File(outputDir,outputFilename);
		// Overwrite wins over suffixTimestampIfNotUnique. With neither option set, the run stops
		// with an exception.
		if (outputFile.exists()) {
			System.out.print("Output file '"+outputFile+"' exists");
			if (Boolean.parseBoolean(mProperties.getProperty(CfgProperties.overwrite.name()))) {
				System.out.println(" - Overwritting it...");
			} else {
				if (Boolean.parseBoolean(mProperties.getProperty(CfgProperties.suffixTimestampIfNotUnique.name()))) {
					System.out.println(" - Suffixing with timestamp to make it unique...");
					// The suffix has millisecond resolution, 18 characters such as
					// imageName.yyyyMMdd_HHmmssSSS.opg. A clash within the same millisecond is not
					// retried.
					outputFilename=imageName+"."+mTimeStampFormat.format(new Date())+".opg";
					outputFile=new File(outputDir,outputFilename);
					if (outputFile.exists()) throw new RuntimeException("Caramba, still no unique : "+outputFile); 
				} else {
					System.out.println(" - Unable to generate new opg file...");
					throw new RuntimeException("File '"+outputFile+"' already exists - Unable to generate new opg file... Consider using option "+CfgProperties.overwrite+" or "+CfgProperties.suffixTimestampIfNotUnique);
				}
			}
		}
		System.out.println("Saving results to '"+outputFile+"'");
		return outputFile;
	}
	
	/**
	 * util to create millisecondes timestamp in filename
	 */
	private static DateFormat mTimeStampFormat=new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
	
	/**
	 * props specifying where result will be saved
	 */
	private Properties mProperties;

}
