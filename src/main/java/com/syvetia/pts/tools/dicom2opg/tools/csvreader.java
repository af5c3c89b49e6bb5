/*
 * Reads one fixed comma or semicolon separated file and prints each numeric cell with its line and
 * column index, then the value range, line count and widest row.
 */
package com.syvetia.pts.tools.dicom2opg.tools;

import java.io.BufferedReader;
import java.io.FileReader;

public class csvreader {

	public static void main(String[] pArgs) throws Exception {
		String fileName="d:\\temp\\dcm2opg\\test.opg.csv";
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		double min=Integer.MAX_VALUE;
		double max=-Integer.MAX_VALUE;
		int nbLine=0,nbCol=0;
		while (reader.ready()) {
			String line=reader.readLine();
			if (!line.startsWith("#")) {
				// Runs of commas or semicolons count as one separator, so "1,,;2" gives two cells.
				String[] strings = line.split("[,;]+");
				for (int i = 0; i < strings.length; i++) {
					double val=Double.valueOf(strings[i]);
					min=Math.min(min,val);
					max=Math.max(max,val);
					System.out.println(nbLine+","+i+","+val);
				}
				nbCol=Math.max(nbCol,strings.length);
			}
			// Every line read is counted, '#' lines included, so printed line indices match
			// positions in the file.
			nbLine++;
		}
		System.out.println("min="+min+" max="+max+" nbline:"+nbLine+" nbcol:"+nbCol);
	}

}
