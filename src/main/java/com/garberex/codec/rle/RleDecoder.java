package com.garberex.codec.rle;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one frame of DICOM RLE: a header of 16 little endian 32-bit values (the number of
 * segments, then their offsets), followed by PackBits segments of width * height bytes, one per
 * byte of each sample, most significant byte first. The result holds the samples of a pixel
 * together, each sample low byte first.
 */
public class RleDecoder {

	private int width;

	private int height;

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public byte[] decode(InputStream in) throws IOException {
		byte[] header = new byte[64];
		new DataInputStream(in).readFully(header);
		int segments = readInt(header, 0);
		if (segments < 1 || segments > 15) {
			throw new IOException("invalid number of rle segments: " + segments);
		}
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			rest.write(buf, 0, n);
		}
		byte[] data = rest.toByteArray();

		// 1 or 2 segments: one sample of 1 or 2 bytes; 3 or 6: three samples
		int bytesPerSample = segments % 3 == 0 ? segments / 3 : segments;
		int pixels = width * height;
		byte[] out = new byte[pixels * segments];
		for (int s = 0; s < segments; s++) {
			int start = readInt(header, 4 + 4 * s) - 64;
			int end = s + 1 < segments ? readInt(header, 8 + 4 * s) - 64 : data.length;
			int sample = s / bytesPerSample;
			int pos = sample * bytesPerSample + bytesPerSample - 1 - s % bytesPerSample;
			unpack(data, start, Math.min(end, data.length), out, pos, segments, pixels);
		}
		return out;
	}

	/**
	 * PackBits: n >= 0 copies n + 1 bytes, n in -127..-1 repeats the next byte 1 - n times, -128
	 * does nothing. Output byte k goes to out[pos + k * step].
	 */
	private void unpack(byte[] data, int i, int end, byte[] out, int pos, int step, int count)
			throws IOException {
		int k = 0;
		while (k < count && i < end) {
			int n = data[i++];
			if (n >= 0) {
				for (int j = 0; j <= n && k < count && i < end; j++) {
					out[pos + step * k++] = data[i++];
				}
			} else if (n != -128 && i < end) {
				byte b = data[i++];
				for (int j = 0; j < 1 - n && k < count; j++) {
					out[pos + step * k++] = b;
				}
			}
		}
		if (k < count) {
			throw new IOException("rle segment ends after " + k + " of " + count + " bytes");
		}
	}

	private static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}
}
