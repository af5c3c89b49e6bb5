package com.syvetia.pts.tools.dicom2opg;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syvetia.icomp.core.util.CLineParser;
import com.syvetia.icompx.dicom.utilities.jdt.DicomUtilities;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

/**
 * Converts each frame of DICOM images (.dcm files, .dcmf fragments) into an .opg text matrix:
 * a header, then one line per image row with the stored pixel values, rescaled when the image
 * gives a Rescale Slope or Intercept. Output goes where the {@link WriterFactoryImpl} puts it.
 */
public class Dicom2Opg {

	/**
	 * Settings, given as --name=value arguments or edited in the UI.
	 */
	public enum CfgProperties {
		outputDir("","folder of the .opg files, created if missing; empty: the folder of the DICOM file"),
		useStdOut("false","write the .opg text to the standard output instead of files"),
		overwrite("false","overwrite an existing .opg file"),
		suffixTimestampIfNotUnique("false","if the .opg file exists and overwrite is false, add a timestamp to the new file's name");

		private CfgProperties(String pDefault, String pDoc) {
			mDefault=pDefault;
			mDoc=pDoc;
		}

		private final String mDefault;
		private final String mDoc;
	}

	public Dicom2Opg() {
		for (CfgProperties prop:CfgProperties.values()) {
			mProperties.setProperty(prop.name(), prop.mDefault);
		}
		// Shares mProperties, so it sees every later change.
		mWriterFactory=new WriterFactoryImpl(mProperties);
	}

	/**
	 * Sets the --name=value properties, then converts the other arguments (files or folders).
	 * @throws IllegalArgumentException for an unknown property or an option of another form
	 */
	public void process(String[] pArgs) throws IOException, DicomException {
		CLineParser parser=new CLineParser(pArgs);
		for (String option:parser.getRemainingArguments(true)) {
			int index=option.indexOf('=');
			if (!option.startsWith("--") || index<0) {
				throw new IllegalArgumentException("Invalid option '"+option+"': expected --<property>=<value>");
			}
			String name=option.substring(2,index);
			CfgProperties prop;
			try {
				prop=CfgProperties.valueOf(name);
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException("Unknown property '"+name+"', expected one of "+Arrays.toString(CfgProperties.values()), e);
			}
			mProperties.setProperty(prop.name(), option.substring(index+1));
		}
		for (String file:parser.getArguments(true)) {
			processFile(file);
		}
	}

	/**
	 * Converts a DICOM file, or the .dcm and .dcmf files of a folder.
	 */
	public void processFile(String pFileOrDir) throws IOException, DicomException {
		File file=new File(pFileOrDir);
		if (!file.isDirectory()) {
			convert(file);
			return;
		}
		File[] files=file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pFile) {
				// the files that DicomUtilities.parseDicomFileOrFragment reads
				return pFile.isFile() && (pFile.getName().toUpperCase().endsWith(".DCM")
						|| pFile.getName().endsWith(DicomUtilities.DICOM_FRAGMENT_EXTENSION));
			}
		});
		Arrays.sort(files);
		System.out.println("Folder '"+file+"': "+files.length+" DICOM file(s)");
		for (File dicomFile:files) {
			convert(dicomFile);
		}
	}

	private void convert(File pDicomFile) throws IOException, DicomException {
		if (!pDicomFile.isFile()) {
			throw new FileNotFoundException("File '"+pDicomFile+"' not found");
		}
		System.out.println("Processing '"+pDicomFile+"'...");
		DicomObject dicom=DicomUtilities.parseDicomFileOrFragment(pDicomFile);
		if (dicom==null) {
			throw new DicomException("Unable to read '"+pDicomFile+"' as DICOM file (.dcm) or fragment (.dcmf)");
		}
		int rows=dicom.getI(466);
		int columns=dicom.getI(467);
		int frames=dicom.getI(464);
		if (frames==Integer.MAX_VALUE) frames=1;
		int bitsAllocated=dicom.getI(475);
		if (bitsAllocated==Integer.MAX_VALUE) bitsAllocated=16;
		int bitsStored=dicom.getI(476);
		if (bitsStored==Integer.MAX_VALUE) bitsStored=bitsAllocated;
		boolean signed=dicom.getI(478)==1;
		// one value per pixel: no colour images
		int samples=dicom.getI(461);
		int bytesPerPixel=bitsAllocated/8;
		Object pixelData=dicom.get(1184);
		// rows*columns*frames*bytesPerPixel values, little endian in memory whatever the syntax
		if (rows==Integer.MAX_VALUE || columns==Integer.MAX_VALUE || !(pixelData instanceof byte[]) || dicom.getSize(1184)!=1
				|| bytesPerPixel<1 || bytesPerPixel>4 || ((byte[])pixelData).length<(long)rows*columns*frames*bytesPerPixel
				|| (samples>1 && samples!=Integer.MAX_VALUE)) {
			throw new DicomException("'"+pDicomFile+"' holds no uncompressed image of 8 to 32 bits and one sample per pixel (Rows, Columns, Bits Allocated, Samples per Pixel, Pixel Data)");
		}
		byte[] pixels=(byte[])pixelData;
		BigDecimal slope=dicom.getBigDecimal(490,0);
		BigDecimal intercept=dicom.getBigDecimal(489,0);
		// Pixel Spacing: row spacing (y), then column spacing (x)
		double rowSpacing=spacing(dicom,0);
		double columnSpacing=spacing(dicom,1);
		boolean useStdOut=Boolean.parseBoolean(mProperties.getProperty(CfgProperties.useStdOut.name()));

		for (int frame=0;frame<frames;frame++) {
			PrintWriter out=new PrintWriter(mWriterFactory.getWriter(pDicomFile,frame));
			out.println("<opimrtascii>");
			out.println();
			out.println("<asciiheader>");
			out.println("Separator:\t[TAB]");
			out.println("Workspace Name:\t");
			out.println("File Name:\t"+pDicomFile.getName());
			out.println("Image Name:\t"+FileUtil.getImageName(pDicomFile.getName(),frame));
			for (String key:new String[]{"Radiation Type","Energy","SSD","SID","Field Size Cr","Field Size In","Data Type"}) {
				out.println(key+":\t");
			}
			out.println("Data Factor:\t1.000");
			out.println("Data Unit:\t");
			out.println("Length Unit:\tmm");
			out.println("Plane:\tXY");
			out.println("No. of Columns:\t"+columns);
			out.println("No. of Rows:\t"+rows);
			out.println("Number of Bodies:\t1");
			out.println("Operators Note:\t");
			out.println("</asciiheader>");
			out.println();
			out.println("<asciibody>");
			out.println("Plane Position:\t0.00 mm");
			out.println();
			StringBuilder line=new StringBuilder("X[mm]");
			for (int x=0;x<columns;x++) {
				line.append('\t').append(String.format(Locale.US,"%.2f",x*columnSpacing));
			}
			out.println(line);
			out.println("Y[mm]");
			int offset=frame*rows*columns*bytesPerPixel;
			for (int y=0;y<rows;y++) {
				line=new StringBuilder(String.format(Locale.US,"%.2f",y*rowSpacing));
				for (int x=0;x<columns;x++,offset+=bytesPerPixel) {
					long value=0;
					for (int i=bytesPerPixel-1;i>=0;i--) {
						value=(value<<8)|(pixels[offset+i]&0xFF);
					}
					// keeps the Bits Stored low bits, sign-extended when signed
					int shift=64-bitsStored;
					value=signed?(value<<shift)>>shift:(value<<shift)>>>shift;
					line.append('\t').append(rescale(value,slope,intercept));
				}
				out.println(line);
			}
			out.println("</asciibody>");
			out.println();
			out.println("</opimrtascii>");
			out.flush();
			// closing the standard output would silence the UI's log area
			if (!useStdOut) out.close();
			if (out.checkError()) {
				throw new IOException("Unable to write frame "+frame+" of '"+pDicomFile+"'");
			}
		}
		System.out.println("'"+pDicomFile+"': "+frames+" frame(s) of "+columns+"x"+rows+" converted");
	}

	private static double spacing(DicomObject pDicom, int pIndex) throws DicomException {
		BigDecimal spacing=pDicom.getBigDecimal(470,pIndex);
		return spacing==null?1:spacing.doubleValue();
	}

	private static String rescale(long pValue, BigDecimal pSlope, BigDecimal pIntercept) {
		if (pSlope==null && pIntercept==null) return Long.toString(pValue);
		BigDecimal value=BigDecimal.valueOf(pValue);
		if (pSlope!=null) value=value.multiply(pSlope);
		if (pIntercept!=null) value=value.add(pIntercept);
		return value.toPlainString();
	}

	/**
	 * @return every CfgProperties name with its value
	 */
	public Properties getProperties() {
		return mProperties;
	}

	/**
	 * Takes the values of the CfgProperties names given; other names are ignored.
	 */
	public void setProperties(Properties pProperties) {
		for (CfgProperties prop:CfgProperties.values()) {
			String value=pProperties.getProperty(prop.name());
			if (value!=null) mProperties.setProperty(prop.name(), value);
		}
	}

	public void showProperties() {
		for (CfgProperties prop:CfgProperties.values()) {
			System.out.println(prop.name()+"="+mProperties.getProperty(prop.name()));
		}
	}

	public static void usage() {
		System.out.println("Usage: java -jar dicom2opg.jar [--<property>=<value>]... [<DICOM file or folder>]...");
		System.out.println("Converts each frame of DICOM files (.dcm) and fragments (.dcmf) into an .opg text file <name>_<frame>.opg");
		System.out.println("Properties:");
		for (CfgProperties prop:CfgProperties.values()) {
			System.out.println("  "+prop.name()+" : "+getPropertyDoc(prop)+" (default: '"+prop.mDefault+"')");
		}
	}

	public static String getPropertyDoc(CfgProperties pProperty) {
		return pProperty.mDoc;
	}

	private final Properties mProperties=new Properties();
	private final WriterFactory mWriterFactory;
}
