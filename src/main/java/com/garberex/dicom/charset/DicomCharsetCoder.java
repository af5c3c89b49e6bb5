/*
 * Converts between Java strings and DICOM byte values by way of DicomCharset entries. Encoding
 * always uses one charset. Decoding with one charset hands the whole byte range to that charset's
 * decoder and sends failures to fallbackDecode, which is steered by the global Jdt flags. Decoding
 * with several charsets walks the bytes, decodes each stretch between ESC bytes with the charset
 * then in force, and switches charset through the escape sequence that follows each ESC.
 */
package com.garberex.dicom.charset;

import com.garberex.dicom.Jdt;
import com.garberex.log.JdtLogger;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnsupportedCharsetException;

public class DicomCharsetCoder {
    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(
            DicomCharsetCoder.class);

    /**
     * The escape sequences in DicomCharset are stored without this byte, so the decoder reads the
     * bytes after it and looks them up.
     */
    public final static byte ESC = 0x1b;

    public byte[] encode(final String value) throws DicomCharsetException {
        return encode(value, DicomCharset.DEFAULT);
    }

    /**
     * A fresh encoder reports unmappable characters, so text the charset cannot represent raises
     * DicomCharsetException. UnsupportedCharsetException from getJavaCharset is not caught here.
     */
    public byte[] encode(final String value, final DicomCharset charset) {
        try {
            final ByteBuffer encoded = charset.getJavaCharset().newEncoder()
                    .encode(CharBuffer.wrap(value));
            // the backing array may be larger than the encoded bytes
            final byte[] array = new byte[encoded.remaining()];
            encoded.get(array);
            return array;
        } catch (CharacterCodingException ex) {
            throw new DicomCharsetException(
                    "unable to decode bytes into String", ex);
        }
    }

    /**
     * An empty array is not checked, so charsets[0] then throws ArrayIndexOutOfBoundsException.
     */
    public byte[] encode(final String value, final DicomCharset[] charsets) {
        if (charsets.length > 1) {
            log.warn("using only first character set to encode value");
        }
        return encode(value, charsets[0]);
    }

    public String decode(final byte[] value) throws DicomCharsetException {
        return decode(value, 0, value.length);
    }

    public String decode(final byte[] bytes, final int offset, final int length) throws DicomCharsetException {
        return decode(bytes, offset, length, new DicomCharset[] { DicomCharset.DEFAULT });
    }

    public String decode(final byte[] value, final DicomCharset[] charsets)
            throws DicomCharsetException {
        return decode(value, 0, value.length, charsets);
    }

    public String decode(final byte[] bytes, final int offset, final int length, final DicomCharset[] charsets)
            throws DicomCharsetException {
        // A wrapped buffer keeps absolute array indices, so position values can be used directly
        // with b.array() below.
        ByteBuffer b = ByteBuffer.wrap(bytes, offset, length);
        // A decoder reports malformed input, so bad bytes, like a charset the JRE lacks, lead to
        // fallbackDecode.
        if (charsets.length == 1) {
            try {
                return charsets[0].getJavaCharset().newDecoder().decode(b)
                        .toString();
            } catch (CharacterCodingException ex) {
                log
                        .warn(
                                "decoding using specified characterset failed," +
                                "using fail-over: " + ex);
                log.debug("", ex);
                return fallbackDecode(bytes, offset, length, ex);
            } catch (UnsupportedCharsetException ex) {
                log
                        .warn(
                                "decoding using specified characterset failed," +
                                "using fail-over: " + ex);
                log.debug("", ex);
                return fallbackDecode(bytes, offset, length, ex);
            }
        } else {
            // Decoding starts in charsets[0]; after that, only escape sequences found in the bytes
            // change the charset.
            StringBuffer strbuffer = new StringBuffer();
            byte[] escseq = new byte[2];
            byte[] altescseq = new byte[3];
            // Absolute index of the first byte of the segment not yet decoded.
            int start = b.position();
            Charset charset = charsets[0].getJavaCharset();
            while (b.hasRemaining()) {
                byte c = b.get();
                // Example: bytes 41 42 1B 2D 41 43 from offset 0. At ESC the position is 3, so
                // bytes 0..1 decode as "AB". The sequence 2D 41 selects ISO_2022_IR_100, start
                // becomes 5, and the tail "C" is decoded after the loop.
                if (c == ESC) {
                    // decode the segment before the escape sequence, then switch charset
                    ByteBuffer bb = ByteBuffer.wrap(b.array(), start, b
                            .position()
                            - start - 1);
                    try {
                        strbuffer.append(charset.newDecoder().decode(bb)
                                .toString());
                    } catch (CharacterCodingException ex) {
                        throw new DicomCharsetException(
                                "unable to decode bytes into String", ex);
                    }
                    escseq[0] = b.get();
                    escseq[1] = b.get();
                    // First tries a 2-byte sequence; on a miss it reads one more byte. For
                    // example, 24 28 44 matches nothing on 24 28, then matches ISO_2022_IR_159 on
                    // all three bytes.
                    DicomCharset dicomCharset = DicomCharset.lookup(escseq);
                    if (dicomCharset == null) {
                        altescseq[0] = escseq[0];
                        altescseq[1] = escseq[1];
                        altescseq[2] = b.get();
                        dicomCharset = DicomCharset.lookup(altescseq);
                        // Unlike the single-charset path, there is no fallback here.
                        if (dicomCharset == null) {
                            throw new DicomCharsetException(
                                    "unknown escape sequence encountered", null);
                        }
                    }
                    charset = dicomCharset.getJavaCharset();
                    start = b.position();
                }
            }
            // When the value ends right after an escape sequence, start equals the limit and
            // nothing more is appended.
            if (start < b.limit()) {
                b.position(start);
                try {
                    strbuffer.append(charset.newDecoder().decode(b).toString());
                } catch (CharacterCodingException ex) {
                    throw new DicomCharsetException("unable to decode bytes into String",
                            ex);
                }
            }
            return strbuffer.toString();
        }
    }

    /**
     * The throw flag is checked first. Next comes the platform default charset, and last
     * ISO-8859-1 with malformed input replaced. ISO-8859-1 assigns a character to every byte
     * value.
     */
    private String fallbackDecode(final byte[] value, final int offset, final int length, final Exception ex) {
        if (Jdt.isThrowCodingException()) {
            throw new DicomCharsetException(
                    "unable to decode bytes into String: " + ex, ex);
        } else {
            if (Jdt.isUsePlatformCharset()) {
                return new String(value, offset, length);
            } else {
                Charset charset = DicomCharset.lookup("ISO_IR 100")
                        .getJavaCharset();
                CharsetDecoder charsetDecoder = charset.newDecoder();
                charsetDecoder.onMalformedInput(CodingErrorAction.REPLACE);
                try {
                    ByteBuffer b = ByteBuffer.wrap(value, offset, length);
                    b.position(offset);
                    return charsetDecoder.decode(b).toString();
                } catch (CharacterCodingException ex1) {
                    throw new DicomCharsetException(
                            "unable to decode bytes into String with ISO_IR 100 charset: "
                                    + ex1, ex1);
                }
            }
        }
    }
}
