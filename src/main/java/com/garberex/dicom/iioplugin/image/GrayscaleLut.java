package com.garberex.dicom.iioplugin.image;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;

/**
 * A look-up table for grayscale images.
 */
public class GrayscaleLut {

    /**
     * The code values of the lut.
     */
    private int[] values;

    /**
     * The pixel depth in bits.
     */
    private int bitDepth;

    /**
     * The pixel size in bits of the created color model.
     */
    private int numBits;

    /**
     * Specifies the minimum and maximum pixel value.
     */
    private ValueRange range;

    /**
     * A non-negative offset.
     */
    private int offset;

    /**
     * The min and max value of the lut.
     */
    public static class ValueRange {
        int min;
        int max;

        public ValueRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        /**
         * This is an inclusive count that ignores order: both (0, 4095) and (4095, 0) give 4096.
         */
        public int getLength() {
            return Math.abs(max - min) + 1;
        }
    }

    /**
     * numBits is rounded up to a multiple of 8, so 12 gives 16, 9 gives 16 and 8 stays 8. The
     * offset is 0.
     */
    public GrayscaleLut(int bitDepth) {
        // the number of bits is rounded up to a multiple of 8
        this(bitDepth, (bitDepth % 8) == 0 ? bitDepth : ((bitDepth / 8) * 8) + 8, 0);
    }

    /**
     * Creates a linear Grayscale Lut.
     *
     * @param bitDepth the pixel depth, the lut gets 2^bitDepth entries
     * @param numBits the pixel size in bits of the created color model
     * @param offset a non-negative offset
     */
    public GrayscaleLut(int bitDepth, int numBits, int offset) {
        // The range covers every entry; bitDepth 12 gives 4096 entries and a range of 0..4095. The
        // array is sized before the private constructor's checks run.
        this(new int[1 << bitDepth], bitDepth, numBits, offset, new ValueRange(0, ((1 << bitDepth) - 1)));

        // create linear lut, straight from code values
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
        }
    }

    /**
     * Rejects a bitDepth below 8, a numBits below 8 or not a multiple of 8, and a negative offset.
     * The array and range are stored as given.
     */
    private GrayscaleLut(int[] values, int bitDepth, int numBits, int offset, ValueRange range) {
        // minimum number of bits accepted
        if (bitDepth < 8) {
            throw new IllegalArgumentException("invalid pixel depth: " + bitDepth);
        }

        if (numBits < 8 || numBits % 8 != 0) {
            throw new IllegalArgumentException("invalid number of bits: " + numBits);
        }

        if (offset < 0) {
            throw new IllegalArgumentException("invalid offset: " + offset);
        }
        this.offset = offset;
        this.values = values;
        this.bitDepth = bitDepth;
        this.range = range;
        this.numBits = numBits;
    }

    /**
     * Returns the stored array itself, so changes to it affect later color models.
     */
    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public ValueRange getRange() {
        return range;
    }

    public void setRange(ValueRange range) {
        this.range = range;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Creates an ColorModel specified by this Lut.
     *
     * @return an IndexColorModel, calculated with the data from the Lut
     */
    public ColorModel createColorModel() {

        int length = values.length;   // the lut can contain values for more than 'bitDepth' bits

        // One table feeds red, green and blue, so every entry is a gray level.
        byte[] lut = new byte[length];

        for (int i = 0; i < length; i++) {
            int value = values[i];
            // Scales into 0..255 as (value - min) * 256 / length. With a range of 0..4095, 4095
            // maps to 255 and 2048 maps to 128.
            value -= range.getMin();
            value *= 256;
            value /= range.getLength();
            // Note that a value below range.min or above range.max is truncated
            lut[i] = (byte) value;
        }

        /*
        * the pixel size of the colormodel is 'numBits'. For code values
        * without an allocated table entry the colormodel will return '0'.
        */
        return new IndexColorModel(numBits, length, lut, lut, lut);
    }
}
