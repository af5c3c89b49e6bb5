/*
 * Decodes single DICOM binary values from a header stream, building on the integer readers of
 * HeaderInput and boxing each result. readValue is the entry point: it maps a VR type constant to
 * one of the typed readers, and each reader consumes a fixed number of bytes from the current
 * stream position.
 */
package com.garberex.dicom;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads DICOM-types.
 */
class DicomValueReader extends HeaderInput {
    DicomValueReader(InputStream in) {
        super(in);
    }

    DicomValueReader(InputStream in, int maxLookAhead) {
        super(in, maxLookAhead);
    }

    String readString() throws IOException {
        return readFixedString(4);
    }

    ATValue readAttributeTag() throws IOException {
        int group = readUInt16();
        int element = readUInt16();

        return new ATValue(group, element);
    }

    /**
     * Reinterprets the 32 raw bits as an IEEE 754 float instead of converting the integer
     * numerically.
     */
    Float readFloat() throws IOException {
        return new Float(Float.intBitsToFloat(readInt32()));
    }

    Double readDouble() throws IOException {
        return new Double(Double.longBitsToDouble(readInt64()));
    }

    Long readLong() throws IOException {
        return new Long(readLongValue());
    }

    Short readShort() throws IOException {
        return new Short((short) readInt16());
    }

    /**
     * The mask keeps all 32 bits as an unsigned value in a long, so a raw -1 becomes 4294967295.
     */
    Long readUnsignedInt() throws IOException {
        return new Long(readInt32() & 0xFFFFFFFFL);
    }

    Integer readUS() throws IOException {
        return new Integer(readUInt16());
    }

    Integer readSignedInt() throws IOException {
        return new Integer(readUInt16());
    }

    /**
     * Reads a value of the given DICOM VR type constant;
     * returns null for types not read here.
     */
    Object readValue(int vr) throws IOException {
        // Stays null for any VR constant without a case, and readValue then reads nothing from the
        // stream, so the caller has to handle that case itself.
        Object value = null;

        switch (vr) {
            case 1:
                value = readUnsignedInt();
                break;
            case 3:
                value = readUS();
                break;
            case 5:
                value = readAttributeTag();
                break;
            case 19:
                value = readLong();
                break;
            case 20:
                value = readDouble();
                break;
            case 21:
                value = readSignedInt();
                break;
            case 23:
                value = readShort();
                break;
            case 26:
                value = readFloat();
                break;
        }
        return value;
    }
}
