package com.syvetia.pts.tools.dicom2opg.tools;

/**
 * various tools concerning dicom pixels
 *
 */
public class PixelTools {

	/**
	 * dump dicom dataset pixels into stdout
	 * @param pWidth of dicom image
	 * @param pHeight of dicom image
	 * @param pPixels of dicom image
	 */
	public static void dumpPixels(int pWidth, int pHeight, byte[] pPixels) {
		// The expected size assumes 2 bytes per pixel, e.g. 512x512 gives 524288.
		System.out.println("Size:"+pPixels.length+" - expected:"+(pWidth*pHeight*2));
		int min=Integer.MAX_VALUE;
		int max=-Integer.MAX_VALUE;
		for (int y=0; y<pHeight; y++) {
			for (int x=0;x<pWidth; x++) {
				// Only the first byte of each 2-byte pixel is read, so reported values lie in
				// 0..255. With zero width or height, min and max keep their start values.
				int pixel = pPixels[2*(x+y*pWidth)]; //following code assumes pixels are saved using 2 bytes
				if (pixel<0) pixel+=256; //remove java signing
				System.out.println(x+", "+y+", "+pixel);
				min=Math.min(min, pixel);
				max=Math.max(max, pixel);
			}
		}
		System.out.println("min="+min+" max="+max);
	}
	
}
