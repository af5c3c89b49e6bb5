/*
 * Tests the ImageIO reader found under the format name DICOM. It is fed DicomObject instances,
 * arrays of two of them, files and image input streams, and the decoded pixels are compared with
 * values worked out from the inputs. Uncompressed images are built in memory by image() and
 * pixels(). Compressed ones come from running dcmtk's dcmcrle, dcmcjpeg and dcmcjpls on files
 * written here, or from a JPEG 2000 ImageWriter. RAW and NO_AUTO switch the pixel transformations
 * and the automatic window, while null or a plain ImageReadParam leave the reader's defaults,
 * which window automatically.
 */
package com.garberex.dicom.iioplugin;

import static org.junit.Assert.*;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomWriter;
import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DicomImageReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** no auto-window, no transformations */
	private static final DicomImageReadParam RAW = new DicomImageReadParam(false, false);

	/** transformations, no auto-window */
	private static final DicomImageReadParam NO_AUTO = new DicomImageReadParam(false, true);

	/** pixels as the data set holds them: bytes, or 16-bit words little endian */
	static byte[] pixels(int bits, int... v) {
		// The array holds v.length * bits / 8 bytes: one per value for 8 bits, else two per value
		// with the low byte first; negative values keep their two's complement, so -1 becomes 0xFF
		// 0xFF and -2048 becomes 0x00 0xF8.
		byte[] b = new byte[v.length * bits / 8];
		for (int i = 0; i < v.length; i++) {
			if (bits == 8) {
				b[i] = (byte) v[i];
			} else {
				b[2 * i] = (byte) v[i];
				b[2 * i + 1] = (byte) (v[i] >> 8);
			}
		}
		return b;
	}

	/** a secondary capture image; planar is -1 for grayscale */
	static DicomObject image(String photometric, int bitsAllocated, int bitsStored, int signed, int planar,
			int width, int height, int frames, byte[] pixels) throws DicomException {
		DicomObject o = new DicomObject();
		o.set(62, "1.2.840.10008.5.1.4.1.1.7");
		o.set(63, "1.2.3.4.5.6.7");
		// 461 gets 1 for grayscale and 3 for colour, and 463 is set only for colour; 464 is set
		// only for more than one frame, so single-frame images carry none.
		o.set(461, Integer.valueOf(planar < 0 ? 1 : 3));
		o.set(462, photometric);
		if (planar >= 0)
			o.set(463, Integer.valueOf(planar));
		if (frames > 1)
			o.set(464, Integer.valueOf(frames));
		o.set(466, Integer.valueOf(height));
		o.set(467, Integer.valueOf(width));
		// 477 gets bitsStored - 1, so the stored bits are the lowest bits of each allocated
		// sample.
		o.set(475, Integer.valueOf(bitsAllocated));
		o.set(476, Integer.valueOf(bitsStored));
		o.set(477, Integer.valueOf(bitsStored - 1));
		o.set(478, Integer.valueOf(signed));
		o.set(1184, pixels);
		return o;
	}

	/** 2x2 MONOCHROME2, 12 of 16 bits */
	static DicomObject gray12(int... v) throws DicomException {
		// The image is two by two with one frame, and the four values fill it row by row.
		return image("MONOCHROME2", 16, 12, 0, -1, 2, 2, 1, pixels(16, v));
	}

	static ImageReader reader() {
		return ImageIO.getImageReadersByFormatName("DICOM").next();
	}

	static BufferedImage read(Object input, ImageReadParam param) throws IOException {
		ImageReader reader = reader();
		reader.setInput(input);
		return reader.read(0, param);
	}

	/** the gray level of each pixel, row by row */
	static int[] grays(BufferedImage image) {
		int[] g = new int[image.getWidth() * image.getHeight()];
		for (int i = 0; i < g.length; i++)
			g[i] = image.getRGB(i % image.getWidth(), i / image.getWidth()) & 0xFF;
		return g;
	}

	File write(DicomObject o, int ts) throws Exception {
		// The meta information is rebuilt for ts before writing, so the file carries the syntax
		// its pixels are written in.
		o.changeDICOMFileMetaInformation(ts);
		File file = tmp.newFile();
		OutputStream out = new FileOutputStream(file);
		o.write(out, true);
		out.close();
		return file;
	}

	/** runs a dcmtk tool on the file and returns its output file */
	File dcmtk(String tool, File in, String option) throws Exception {
		File out = tmp.newFile();
		// The tool gets the option and then the input and output paths; its output is read to the
		// end before waitFor and becomes the failure message on a nonzero exit.
		Process p = new ProcessBuilder(tool, option, in.getPath(), out.getPath()).redirectErrorStream(true).start();
		InputStream log = p.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int c; (c = log.read()) >= 0;)
			text.write(c);
		assertEquals(text.toString(), 0, p.waitFor());
		return out;
	}

	static BufferedImage readFile(File file, int frame, ImageReadParam param) throws IOException {
		ImageReader reader = reader();
		// The file is handed over as an ImageInputStream, and frame is the image index to decode.
		reader.setInput(ImageIO.createImageInputStream(file));
		return reader.read(frame, param);
	}

	@Test
	public void readsGrayscaleImages() throws Exception {
		DicomObject o = image("MONOCHROME2", 8, 8, 0, -1, 2, 2, 1, pixels(8, 0, 64, 128, 255));
		// NO_AUTO leaves 8-bit values as they are; MONOCHROME1 inverts them to 255 minus the
		// value, so 64 becomes 191 and 128 becomes 127.
		assertArrayEquals(new int[] { 0, 64, 128, 255 }, grays(read(o, NO_AUTO)));
		o.set(462, "MONOCHROME1");
		assertArrayEquals(new int[] { 255, 191, 127, 0 }, grays(read(o, NO_AUTO)));

		o = gray12(0, 1024, 2048, 4095);
		ImageReader reader = reader();
		// A DicomObject is accepted directly as input; the 12-bit image reports 16-bit samples in
		// its image type, and its grays come out scaled to 8 bits: 1024 → 64, 2048 → 128, 4095 →
		// 255.
		reader.setInput(o);
		assertEquals(2, reader.getWidth(0));
		assertEquals(2, reader.getHeight(0));
		assertEquals(16, ((ImageTypeSpecifier) reader.getImageTypes(0).next()).getSampleModel().getSampleSize(0));
		assertArrayEquals(new int[] { 0, 64, 128, 255 }, grays(reader.read(0, NO_AUTO)));

		// Signed 12-bit values map from -2048..2047 onto 0..255: -2048 → 0, -1 → 127, 0 → 128,
		// 2047 → 255.
		o = image("MONOCHROME2", 16, 12, 1, -1, 2, 2, 1, pixels(16, -2048, -1, 0, 2047));
		assertArrayEquals(new int[] { 0, 127, 128, 255 }, grays(read(o, NO_AUTO)));
	}

	@Test
	public void readsColorImages() throws Exception {
		// red, half green (sRGB, as stored): by pixel, then by plane
		int[][] rgb = { { 255, 0, 0, 0, 128, 0 }, { 255, 0, 0, 128, 0, 0 } };
		// Planar 0 stores each pixel's three samples together, and planar 1 stores all red
		// samples, then all green, then all blue; both layouts must give pure red and a green of
		// 128.
		for (int planar = 0; planar < 2; planar++) {
			BufferedImage image = read(image("RGB", 8, 8, 0, planar, 2, 1, 1, pixels(8, rgb[planar])), null);
			assertEquals(0xFFFF0000, image.getRGB(0, 0));
			assertEquals(0xFF008000, image.getRGB(1, 0));
		}

		// entries of 8 bits, and of 16 bits with the colour in the high byte
		for (int bits = 8; bits <= 16; bits += 8) {
			// Pixels 10 and 200 index three 256-entry tables in which red is the index, green is
			// 255 minus it and blue is half of it, so pixel 10 gives 0A, F5, 05 and pixel 200
			// gives C8, 37, 64.
			DicomObject o = image("PALETTE COLOR", 8, 8, 0, -1, 2, 1, 1, pixels(8, 10, 200));
			int[] red = new int[256], green = new int[256], blue = new int[256];
			for (int i = 0; i < 256; i++) {
				// For 16-bit entries bits - 8 is 8, which moves each entry to the high byte; the
				// shift binds looser than the minus, so green shifts 255 - i as a whole.
				red[i] = i << bits - 8;
				green[i] = 255 - i << bits - 8;
				blue[i] = i / 2 << bits - 8;
			}
			int[][] tables = { red, green, blue };
			for (int c = 0; c < 3; c++) {
				// Each descriptor gets the three values 256, 0 and the entry bit depth, and 498 +
				// c gets the table as 16-bit words.
				o.set(494 + c, Integer.valueOf(256));
				o.append(494 + c, Integer.valueOf(0));
				o.append(494 + c, Integer.valueOf(bits));
				o.set(498 + c, pixels(16, tables[c]));
			}
			BufferedImage image = read(o, null);
			assertEquals(0xFF0AF505, image.getRGB(0, 0));
			assertEquals(0xFFC83764, image.getRGB(1, 0));
		}
	}

	@Test
	public void readsEveryFrameTwice() throws Exception {
		ImageReader reader = reader();
		// Three frames of 2x1, frame f holding 10f+10 and 10f+11; the outer loop makes every frame
		// be read a second time after all the later ones.
		reader.setInput(image("MONOCHROME2", 8, 8, 0, -1, 2, 1, 3, pixels(8, 10, 11, 20, 21, 30, 31)));
		assertEquals(3, reader.getNumImages(false));
		for (int n = 0; n < 2; n++)
			for (int f = 0; f < 3; f++)
				assertArrayEquals(new int[] { 10 * f + 10, 10 * f + 11 }, grays(reader.read(f, RAW)));
	}

	@Test
	public void appliesRescaleAndWindow() throws Exception {
		DicomObject o = gray12(0, 1000, 2000, 4095);
		// 489 and 490 act as intercept and slope, so the stored 0, 1000, 2000, 4095 become -1000,
		// 0, 1000, 3095. The window centred at 0 puts 0 at gray 128 and clips the ends to 0 and
		// 255. Either of the two widths in 488 yields these grays.
		o.set(489, "-1000");
		o.set(490, "1");
		o.set(487, "0");
		o.set(488, "1000\\2000");
		assertArrayEquals(new int[] { 0, 128, 255, 255 }, grays(read(o, NO_AUTO)));
	}

	@Test
	public void rescalesSignedImages() throws Exception {
		DicomObject o = image("MONOCHROME2", 16, 16, 1, -1, 2, 2, 1, pixels(16, -100, 0, 100, 200));
		// Slope 2 and intercept 100 produce the values the comment lists; each maps to (value +
		// 200) / 800 * 256, so -100 gives 32 and 500 gives 224.
		o.set(489, "100");
		o.set(490, "2");
		o.set(487, "200");
		o.set(488, "800");
		// -100, 100, 300, 500 in the window -200..600
		assertArrayEquals(new int[] { 32, 96, 160, 224 }, grays(read(o, NO_AUTO)));
	}

	/**
	 * One LUT item: 506 gets the entry count, 0 and the bit depth, and 509 gets the entries as
	 * 16-bit words.
	 */
	static DicomObject lutItem(int bits, int[] data) throws DicomException {
		DicomObject item = new DicomObject();
		item.set(506, Integer.valueOf(data.length));
		item.append(506, Integer.valueOf(0));
		item.append(506, Integer.valueOf(bits));
		item.set(509, pixels(16, data));
		return item;
	}

	@Test
	public void appliesModalityAndVoiLuts() throws Exception {
		// The modality LUT reverses the 12-bit range and the VOI LUT divides by 16, so 1000 → 3095
		// → 193, 2000 → 2095 → 130 and 0 → 4095 → 255.
		int[] inverse = new int[4096], eightBits = new int[4096];
		for (int i = 0; i < 4096; i++) {
			inverse[i] = 4095 - i;
			eightBits[i] = i >> 4;
		}
		DicomObject o = gray12(0, 1000, 2000, 4095);
		o.set(505, lutItem(12, inverse));
		o.set(510, lutItem(8, eightBits));
		assertArrayEquals(new int[] { 255, 193, 130, 0 }, grays(read(o, NO_AUTO)));
	}

	@Test
	public void autoWindowAndReadParamSwitches() throws Exception {
		DicomObject o = gray12(1000, 1100, 1200, 1300);
		// The stored 1000..1300 fill only a sliver of 12 bits: scaled as they are they give
		// 62..81, while the automatic window stretches 1000..1300 over 0..255 in steps of 85.
		int[] windowed = { 0, 85, 170, 255 }, plain = { 62, 68, 75, 81 };
		// null and a plain ImageReadParam both get the automatic window; DicomImageReadParam(true,
		// false) does not, so with transformations off the auto-window flag has no effect.
		assertArrayEquals(windowed, grays(read(o, null)));
		assertArrayEquals(windowed, grays(read(o, new ImageReadParam())));
		assertArrayEquals(plain, grays(read(o, NO_AUTO)));
		assertArrayEquals(plain, grays(read(o, new DicomImageReadParam(true, false))));
		o.set(462, "MONOCHROME1");
		// Under MONOCHROME1 the automatically windowed grays come out inverted.
		assertArrayEquals(new int[] { 255, 170, 85, 0 }, grays(read(o, null)));
	}

	@Test
	public void readsDicomObjectsAndStreams() throws Exception {
		DicomObject o = gray12(0, 1000, 2000, 4095);
		DicomObject state = new DicomObject();
		state.set(489, "-1000");
		state.set(490, "1");
		state.set(487, "0");
		state.set(488, "1000");
		// In a two-element array, the second object's rescale and window values apply to the first
		// object's pixels; the image alone has none and gives its 12 bits scaled, so 1000 → 62.
		assertArrayEquals(new int[] { 0, 128, 255, 255 }, grays(read(new DicomObject[] { o, state }, NO_AUTO)));
		assertArrayEquals(new int[] { 0, 62, 125, 255 }, grays(read(o, NO_AUTO)));

		File file = write(o, 8194);
		// ImageIO.read finds the plugin for a plain file and gives the same grays as the NO_AUTO
		// read of the object.
		assertArrayEquals(new int[] { 0, 62, 125, 255 }, grays(ImageIO.read(file)));
	}

	/** an 8x8 image with runs and single values */
	static int[] ramp(int scale) {
		int[] v = new int[64];
		// Values 0..31 form four runs of eight equal values, 0 to 3, and values 32..63 count up
		// one by one; every value is multiplied by scale.
		for (int i = 0; i < 64; i++)
			v[i] = (i < 32 ? i / 8 : i) * scale;
		return v;
	}

	/** 8x8 images: 12-bit MONOCHROME2 with a window, and RGB */
	static DicomObject[] testImages() throws DicomException {
		DicomObject gray = image("MONOCHROME2", 16, 12, 0, -1, 8, 8, 1, pixels(16, ramp(64)));
		// an ImageIO reader gives 16-bit samples; windowed, they look the same
		gray.set(487, "2048");
		gray.set(488, "4096");
		int[] rgb = new int[192];
		// Each pixel with ramp(4) value v holds v, v + 1 and v + 2, at most 254, so the three
		// samples differ and all fit in a byte.
		for (int i = 0; i < 192; i++)
			rgb[i] = ramp(4)[i / 3] + i % 3;
		return new DicomObject[] { gray, image("RGB", 8, 8, 0, 0, 8, 8, 1, pixels(8, rgb)) };
	}

	/** each image compressed by the tool with each option reads as the image itself */
	void assertReadsCompressed(String tool, String... options) throws Exception {
		DicomObject[] images = testImages();
		for (int i = 0; i < images.length; i++) {
			// The uncompressed read serves as the reference, and every compressed file must match
			// it pixel by pixel in ARGB.
			BufferedImage expected = read(images[i], NO_AUTO);
			File file = write(images[i], 8194);
			for (String option : options) {
				BufferedImage image = readFile(dcmtk(tool, file, option), 0, NO_AUTO);
				for (int p = 0; p < 64; p++)
					assertEquals(option + " " + i, expected.getRGB(p % 8, p / 8), image.getRGB(p % 8, p / 8));
			}
		}
	}

	@Test
	public void readsRle() throws Exception {
		assertReadsCompressed("dcmcrle", "+ff");
	}

	/** RLE keeps a segment per sample whatever the Planar Configuration says */
	@Test
	public void readsRleColourByPlane() throws Exception {
		DicomObject byPixel = testImages()[1];
		byte[] pixels = (byte[]) byPixel.get(1184), planes = new byte[192];
		// Sample i % 3 of pixel i / 3 moves into plane i % 3, turning the interleaved bytes into
		// three 64-byte planes.
		for (int i = 0; i < 192; i++)
			planes[i % 3 * 64 + i / 3] = pixels[i];
		// The planar image is compressed and must decode to the same colours as the interleaved
		// image read directly.
		File rle = dcmtk("dcmcrle", write(image("RGB", 8, 8, 0, 1, 8, 8, 1, planes), 8194), "+ff");
		BufferedImage expected = read(byPixel, NO_AUTO), image = readFile(rle, 0, NO_AUTO);
		for (int p = 0; p < 64; p++)
			assertEquals(expected.getRGB(p % 8, p / 8), image.getRGB(p % 8, p / 8));
	}

	@Test
	public void readsJpegLossless() throws Exception {
		assertReadsCompressed("dcmcjpeg", "+e1", "+el");
	}

	@Test
	public void readsJpegBaselineFramesTwice() throws Exception {
		// frame 0 dark then bright, frame 1 the other way round
		int[] two = new int[128];
		// Values 0..31 and 96..127 are 0 and 32..95 are 255, so frame 0 is dark above and bright
		// below and frame 1 is the reverse.
		for (int i = 0; i < 128; i++)
			two[i] = (i < 32 || i >= 96) ? 0 : 255;
		File jpeg = dcmtk("dcmcjpeg", write(image("MONOCHROME2", 8, 8, 0, -1, 8, 8, 2, pixels(8, two)), 8194), "+eb");
		ImageReader reader = reader();
		reader.setInput(ImageIO.createImageInputStream(jpeg));
		// n % 2 alternates frames 0, 1, 0, 1, so each frame is decoded again after the other; the
		// tolerance of 3 allows for the lossy baseline coding.
		for (int n = 0; n < 4; n++) {
			int[] g = grays(reader.read(n % 2, RAW));
			assertEquals(n % 2 == 0 ? 0 : 255, g[0], 3);
			assertEquals(n % 2 == 0 ? 255 : 0, g[63], 3);
		}
	}

	/** the image as a JPEG 2000 lossless codestream in the pixel data of o */
	static DicomObject jpeg2000(BufferedImage image, DicomObject o) throws Exception {
		// Uses the first JPEG 2000 writer ImageIO lists, set to write the bare codestream.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg2000").next();
		J2KImageWriteParam param = (J2KImageWriteParam) writer.getDefaultWriteParam();
		param.setWriteCodeStreamOnly(true);
		ByteArrayOutputStream codestream = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(codestream);
		writer.setOutput(out);
		writer.write(null, new IIOImage(image, null, null), param);
		out.close();
		// The codestream is appended after the empty array image() was given, so it is the second
		// value of the pixel element; 8224 then goes into new meta information.
		o.append(1184, codestream.toByteArray());
		o.changeDICOMFileMetaInformation(8224);
		return o;
	}

	@Test
	public void readsJpeg2000() throws Exception {
		BufferedImage gray = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
		// ramp(4) as 8-bit gray is compared sample by sample with the decoded raster, since RAW
		// leaves the values untouched.
		gray.getRaster().setPixels(0, 0, 8, 8, ramp(4));
		BufferedImage image = read(jpeg2000(gray, image("MONOCHROME2", 8, 8, 0, -1, 8, 8, 1, new byte[0])), RAW);
		for (int i = 0; i < 64; i++)
			assertEquals(ramp(4)[i], image.getRaster().getSample(i % 8, i / 8, 0));
	}

	@Test
	public void readsSignedJpeg2000() throws Exception {
		// A one-band 16-bit model over a signed short buffer lets the raster hold negative values;
		// these are the signed values of readsGrayscaleImages and must give the same grays.
		ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), new int[] { 16 },
				false, false, Transparency.OPAQUE, DataBuffer.TYPE_SHORT);
		WritableRaster raster = model.createCompatibleWritableRaster(2, 2);
		raster.setPixels(0, 0, 2, 2, new int[] { -2048, -1, 0, 2047 });
		DicomObject o = image("MONOCHROME2", 16, 12, 1, -1, 2, 2, 1, new byte[0]);
		o = jpeg2000(new BufferedImage(model, raster, false, null), o);
		assertArrayEquals(new int[] { 0, 127, 128, 255 }, grays(read(o, NO_AUTO)));
	}

	@Test
	public void canDecodeInput() throws Exception {
		DicomImageReaderSpi spi = new DicomImageReaderSpi();
		DicomObject o = gray12(0, 1000, 2000, 4095);
		// The SPI accepts a DicomObject and an array of two DicomObjects even with null entries,
		// but refuses an array of one.
		assertTrue(spi.canDecodeInput(o));
		assertTrue(spi.canDecodeInput(new DicomObject[2]));
		assertFalse(spi.canDecodeInput(new DicomObject[1]));
		File file = write(o, 8194);
		assertTrue(spi.canDecodeInput(ImageIO.createImageInputStream(file)));

		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		// A bare data set in 8193 with no meta header is still recognised from the stream and
		// reads like the file.
		new DicomWriter().writeDataSet(o, raw, 8193, DicomWriter.SEQLEN_UNDEFINED, DicomWriter.GRPLEN_NONE);
		ImageInputStream stream = new MemoryCacheImageInputStream(new ByteArrayInputStream(raw.toByteArray()));
		assertTrue(spi.canDecodeInput(stream));
		assertArrayEquals(new int[] { 0, 62, 125, 255 }, grays(read(stream, NO_AUTO)));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A PNG of the same image is refused.
		ImageIO.write(read(o, null), "png", png);
		assertFalse(spi.canDecodeInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(png.toByteArray()))));
	}

	@Test
	public void failsOnWhatItCannotRead() throws Exception {
		ImageReader reader = reader();
		reader.setInput(gray12(0, 1000, 2000, 4095));
		// A bad input throws IllegalArgumentException and also drops the valid input set before,
		// so getNumImages throws IllegalStateException instead of answering for the old image.
		for (Object input : new Object[] { "a string", new DicomObject[1] }) {
			try {
				reader.setInput(input);
				fail();
			} catch (IllegalArgumentException e) {
			}
			try {
				reader.getNumImages(false);
				fail("serves the previous image");
			} catch (IllegalStateException e) {
			}
		}

		DicomObject o = image("MONOCHROME2", 8, 8, 0, -1, 8, 8, 1, pixels(8, ramp(1)));
		// With meta information for 8215, setInput itself fails.
		o.changeDICOMFileMetaInformation(8215);
		try {
			reader.setInput(o);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("unknown transfer syntax"));
		}

		File jpegLs = dcmtk("dcmcjpls", write(image("MONOCHROME2", 8, 8, 0, -1, 8, 8, 1, pixels(8, ramp(1))), 8194), "+el");
		o = image("YBR_FULL", 8, 8, 0, 0, 8, 8, 1, new byte[192]);
		// The JPEG-LS file and the YBR_FULL image both pass setInput but fail in read with an
		// IOException whose message starts with unable to read pixels.
		for (Object input : new Object[] { ImageIO.createImageInputStream(jpegLs), o }) {
			reader.setInput(input);
			try {
				reader.read(0, null);
				fail();
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("unable to read pixels"));
			}
		}
	}
}
