/*
 * Tests RleDecoder on hand-built single-row frames. frame lays out a 64-byte header holding the
 * segment count and each segment's start offset, followed by the segment bytes; decode runs a
 * decoder sized width by one over such a frame.
 */
package com.garberex.codec.rle;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class RleDecoderTest {

	/** a frame of the given segments, each after the 64-byte header */
	static byte[] frame(int[]... segments) {
		int length = 64;
		for (int[] s : segments)
			length += s.length;
		byte[] b = new byte[length];
		b[0] = (byte) segments.length;
		int offset = 64;
		for (int i = 0; i < segments.length; i++) {
			b[4 + 4 * i] = (byte) offset;
			for (int j = 0; j < segments[i].length; j++)
				b[offset++] = (byte) segments[i][j];
		}
		return b;
	}

	static byte[] decode(byte[] frame, int width) throws IOException {
		RleDecoder decoder = new RleDecoder();
		decoder.setDimensions(width, 1);
		return decoder.decode(new ByteArrayInputStream(frame));
	}

	@Test
	public void decodesSegmentsHighByteFirst() throws Exception {
		// 16 bits: literal 1, 2; -128 does nothing; 7 three times; low bytes all 9
		int[] high = { 1, 1, 2, -128, -2, 7 }, low = { -4, 9 };
		// Each pixel comes out low byte first, then high byte.
		assertArrayEquals(new byte[] { 9, 1, 9, 2, 9, 7, 9, 7, 9, 7 }, decode(frame(high, low), 5));
	}

	@Test
	public void refusesBadFrames() throws Exception {
		// Refused frames: no segments; one segment of three bytes for four pixels; and ten bytes,
		// shorter than the 64-byte header.
		for (byte[] bad : new byte[][] { frame(), frame(new int[] { -2, 5 }), new byte[10] }) {
			try {
				decode(bad, 4);
				fail();
			} catch (IOException e) {
			}
		}
	}
}
