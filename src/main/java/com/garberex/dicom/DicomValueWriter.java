/*
 * Serializes a vector of DICOM values to the header output stream and reports how many bytes were
 * written. writeValue sorts VR type constants by encoding. Binary numbers and tags go to
 * writeAllValues, raw byte arrays to writeBytes or writeFirstValue, multi-valued strings to
 * writeDelimitedValues joined by backslashes, and float arrays to writeFloats. After the byte and
 * text paths, an odd count gets one padding byte chosen by getPadding, so the value length stays
 * even.
 */
package com.garberex.dicom;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes DICOM-types.
 */
class DicomValueWriter extends HeaderOutput {
    Vector valueList;

    DicomValueWriter(OutputStream out) {
        super(out);
    }

    DicomValueWriter(OutputStream out, int size) {
        super(out, size);
    }

    /**
     * A backslash separates multiple values of one element in writeDelimitedValues.
     */
    private static final int delimiter = '\\';

    /**
     * Returns the last padding byte for corresponding Value
     * Representation type constant.
     * @param vr the DICOM VR type.
     */
    private int getPadding(int vr) {
        // VR constants 2, 8, 22 and 24 pad with a zero byte, and all others pad with a space.
        switch (vr) {
            case 2:
            case 8:
            case 22:
            case 24:
                return 0;
            default:
                return ' ';
        }
    }

    /**
     *
     * @param values the binary values (Long, Integer, Short, Float, Double, ATValue) that need
     *               to be written.
     * @param vr the DICOM VR type constant.
     */
    private int writeAllValues(Vector values, int vr) throws IOException {
        // Each element's width depends only on vr: tags and 32-bit numbers take 4 bytes, doubles
        // 8, and everything else 2, so three Float values give 12.
        int writeCount = 0;

        for (int i = 0; i < values.size(); i++) {
            Object value = values.elementAt(i);
            switch (vr) {
                case 5:
                    writeShort(((ATValue) value).getGroup());
                    writeShort(((ATValue) value).getElement());
                    writeCount += 4;
                    break;
                case 20:
                    writeInt64(Double.doubleToLongBits(((Double) value).doubleValue()));
                    writeCount += 8;
                    break;
                case 26:
                    writeInt32(Float.floatToIntBits(((Float) value).floatValue()));
                    writeCount += 4;
                    break;
                case 1:
                case 19:
                    // Only the low 32 bits from intValue are written for these constants.
                    writeInt32(((Number) value).intValue());
                    writeCount += 4;
                    break;
                default:
                    // Covers constants 3, 21 and 23 as reached from writeValue, each written as a
                    // 16-bit value.
                    writeShort(((Number) value).intValue());
                    writeCount += 2;
            }
        }
        return writeCount;
    }

    /**
     *
     * @param values the byte[]'s that needs to be written.
     * @param vr the DICOM VR type constant.
     */
    private int writeFirstValue(Vector values, int vr) throws IOException {
        // Only the first element is written, and any further elements in the vector are ignored.
        byte[] bytes = (byte[]) values.
                firstElement();

        write(bytes);
        return bytes.length;
    }

    /**
     *
     * @param values the byte[]'s that needs to be written.
     */
    private int writeDelimitedValues(Vector values, int vr) throws IOException {
        byte[] bytes;
        int writeCount = 0;

        for (int i = 0; i < values.size(); i++) {
            // n values produce n-1 delimiters, so "AB" and "C" become AB\C, a count of 4.
            if (i > 0) { // write delimiter
                write(delimiter);
                writeCount++;
            }
            bytes = (byte[]) values.elementAt(i);
            write(bytes);
            writeCount += bytes.length;
        }
        return writeCount;
    }

    /**
     *
     * @param vr the DICOM VR type constant.
     * @param values the byte[]'s that needs to be written.
     */
    private int writeBytes(Vector values, int vr) throws IOException {
        byte[] bytes = (byte[]) values.elementAt(0);

        // For this VR and transfer syntax the bytes pass through ByteArrayTransform on a copy, so
        // the array held in the vector keeps its contents.
        if (vr == 24 && getTransferSyntax() == 0x2003) {
            byte[] temp = new byte[bytes.length];

            System.arraycopy(bytes, 0,
                             temp, 0,
                             temp.length);
            ByteArrayTransform.apply(temp);
            write(temp);
            return temp.length;
        } else {
            write(bytes);
            return bytes.length;
        }
    }

    int writeFloats(Vector values) throws IOException {
        float[] floats = (float[]) values.
                elementAt(0);

        // The float[] is taken from vector index 0, and each float is written as its raw 32-bit
        // pattern.
        for (int i = 0; i < floats.length; i++) {
            writeInt32(Float.floatToIntBits(floats[i])); // 4 bytes each
        }
        return floats.length * 4;
    }

    int writeValue(Vector values, int vr) throws IOException {
        int writeCount = 0;

        switch (vr) {
            case 0:
            case 8:
            case 22:
            case 24:
                writeCount += writeBytes(values,
                                         vr);
                break;

            case 1:
            case 3:
            case 5:
            case 19:
            case 20:
            case 21:
            case 23:
            case 26:
                // Returns directly and skips the padding step; every width it writes is 2, 4 or 8
                // bytes, so its count is already even.
                return writeAllValues(values, vr);

            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
            case 28:
                writeCount += writeDelimitedValues(values,
                        vr);
                break;

            case 13:
            case 18:
            case 27:
                writeCount += writeFirstValue(values,
                        vr);
                break;

            case 29:
                writeCount += writeFloats(values);
                break;

            // Unknown constants fail with an Error; the assert fires first only when assertions
            // are enabled.
            default:
                assert false;
                throw new Error("unknown DICOM VR type constant: " + vr);
        }
        // Keeps the written length even: a single delimited string "ABC" writes 3 bytes, then one
        // padding byte from getPadding brings it to 4.
        if (writeCount % 2 == 1) {
            write(getPadding(vr));
            writeCount++;
        }
        return writeCount;
    }
}
