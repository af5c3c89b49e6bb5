/*
 * XStream converter that stores byte arrays as lowercase hex text. encode writes two digits per
 * byte, optionally adding a space after every 4 bytes and a newline after every 32. decode ignores
 * every non-hex character, so the layout round-trips.
 */
package com.syvetia.icomp.core.util;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.ByteArrayOutputStream;

public class HexByteArrayConverter implements Converter {
	private static final int NIBBLE_MASK = 15;
	private static final int NIBBLE_SHIFT = 4;
	private static final int HEX_SHIFT = 10;
	private static final int LINE_LENGTH = 32;
	private static final int WORD_LENGTH = 4;
	
	@Override
	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class pType) {
		// Accepts only byte[], not Byte[].
		return pType.isArray() && pType.getComponentType().equals(byte.class);
	}
	
	private static char toHex(int pInt) {
		int i = pInt & NIBBLE_MASK;
		return (char) (i < HEX_SHIFT ? '0' + i : 'a' + i - HEX_SHIFT);
	}
	
	private static int fromHex(char pChar) {
		// Letters up to 'f' or 'F' give 10 to 15. Any other character gives -1, which decode
		// skips.
		return pChar >= '0' && pChar <= '9' ?
			pChar - '0' :
			pChar >= 'a' && pChar <= 'f' ?
				pChar - 'a' + HEX_SHIFT :
				pChar >= 'A' && pChar <= 'F' ?
					pChar - 'A' + HEX_SHIFT :
					-1;
	}
	
	public static final String encode(byte[] pBytes, boolean pWithSeparators) {
		StringBuilder sb = new StringBuilder();
		if (pWithSeparators)
			sb.append('\n');
		for (int i = 0; i < pBytes.length; i++) {
			int value = pBytes[i];
			// The byte is sign-extended, but toHex keeps only the low 4 bits, so -1 gives "ff".
			sb.append(toHex(value >> NIBBLE_SHIFT)).append(toHex(value));
			if (pWithSeparators) {
				// Index 3 is followed by a space and index 31 by a newline instead of a space.
				if (i % LINE_LENGTH == LINE_LENGTH - 1)
					sb.append('\n');
				else if (i % WORD_LENGTH == WORD_LENGTH - 1)
					sb.append(' ');
			}
		}
		// A count that is a multiple of 32 already ended with a newline inside the loop.
		if (pWithSeparators && pBytes.length % LINE_LENGTH != 0)
			sb.append('\n');
		return sb.toString();
	}
	
	public static final byte[] decode(String pEncoded) {
		boolean expectAnother = false;
		int value = 0;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int i = 0; i < pEncoded.length(); i++) {
			int dec = fromHex(pEncoded.charAt(i));
			// Whitespace and separators give -1 and are skipped without breaking digit pairing.
			if (dec != -1) {
				if (expectAnother)
					buf.write(value | dec);
				else
					value = dec << NIBBLE_SHIFT;
				expectAnother = !expectAnother;
			}
		}
		// With an odd digit count, the last digit becomes a high nibble: "abc" gives 0xab, 0xc0.
		if (expectAnother)
			buf.write(value);
		return buf.toByteArray();
	}

	@Override
	public void marshal(Object pSource, HierarchicalStreamWriter pWriter,
		MarshallingContext pContext)
	{
		pWriter.setValue(encode((byte[]) pSource, true));
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader pReader,
		UnmarshallingContext pContext)
	{
		return decode(pReader.getValue());
	}
}
