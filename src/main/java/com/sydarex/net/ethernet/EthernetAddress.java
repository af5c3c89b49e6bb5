package com.sydarex.net.ethernet;

import java.util.Collection;
import java.util.Vector;

/**
 * Wrapper for a 6-byte ethernet address.
 * The main interface to this object is <code>parse</code>, which converts a String to
 * an Ethernet address, and <code>toString</code>, which converts an Ethernet address
 * to a readable String.
 *
 * <p>
 * The string representation of an Ethernet address is a sequence of octets, each
 * displayed with two hex numbers, separated by colons.  For example:
 * <pre>01:27:32:43:54:a6</pre>
 *
 * <p>
 * The parser in parse is forgiving with regard to leading zeros, not requiring two
 * digits per octet.  It also allows for dashes in addition to colons, and can overlook
 * a single pair of brackets.
 */

public final class EthernetAddress {

	/** An Ethernet address of all zeros */
	public static final EthernetAddress ZERO = new EthernetAddress();

	/**
	 * The address itself.
	 */
	private byte[] octets = new byte[6];

	/**
	 * Writes the six address bytes of the interface at index into destination. A false result is
	 * taken as "no address at this index".
	 */
	private static native boolean getLocalEthernet(
			int index, byte[] destination);

	/**
	 * Returns null when the native call reports no address at index. Calling it before the native
	 * library is linked throws UnsatisfiedLinkError.
	 */
	private static EthernetAddress getLocalAddressAt(int index) {
		byte[] feedback = new byte[6];
		if (getLocalEthernet(index, feedback) == false) {
			return null;
		}
		return EthernetAddress.fromBytes(feedback);
	}

	/**
	 * Checks if this is the null address.
	 */

	public boolean isZero() {
		for (int i = 0; i < octets.length; i++) {
			if (octets[i] != 0) return false;
		}
		return true;
	}

	public static EthernetAddress getLocalAddress() throws UnsatisfiedLinkError {
		return getLocalAddressAt(0);
	}

	/**
	 * Same as getLocalAddress but assumes multiple network cards can be present.
	 */

	public static Collection getLocalAddresses() throws UnsatisfiedLinkError {
		Vector addresses = new Vector();
		EthernetAddress el = null;
		int counter = 0;

		// Indexes are probed from 0 upward and the loop stops at the first index without an
		// address, so any index after a gap is never reached.
		while ((el = getLocalAddressAt(counter++)) != null)
			addresses.addElement(el);

		return addresses;
	}

	/**
	 * Leaves all six octets zero, which is what ZERO relies on.
	 */
	EthernetAddress() {
	}

	/**
	 * Constructs an EthernetAddress from a six-length array of bytes.
	 *
	 * @exception EthernetAddressException ethernet address was not six bytes long
	 */

	public static EthernetAddress fromBytes(byte[] address)
        throws EthernetAddressException {
		if (address == null || address.length != 6)
			throw new EthernetAddressException(
					"ethernet address not 6 bytes long");

		// Fill it with bytes

		EthernetAddress addr = new EthernetAddress();

		for (int i = 0; i < address.length; i++) {
			addr.octets[i] = address[i];
		}

		return addr;
	}

	/**
	 * Returns the address as six bytes.
	 */

	public byte[] getBytes() {
		// Returns a copy, so callers cannot change this address through the returned array.
		return octets.clone();
	}

	/**
	 * Converts a String into an ethernet address.
	 */

	public static EthernetAddress parse(String addr)
        throws EthernetAddressException {

		byte[] bytes = new byte[6];
		boolean expectnibble = true; // next digit should be the high nibble
		boolean leadingzeros = true; // no hex digits read yet
		int n = 0; // pointer into bytes array
		int i; // pointer into characters of addr string
		int temp = -1; // the output of Character.digit, or -1 if the character is not a hex digit
		int obyte = -1; // the octet being assembled, or -1 if none is pending

		// A null string throws NullPointerException here.
		int addrlen = addr.length();
		for (i = 0; i < addrlen; i++) {
			temp = Character.digit(addr.charAt(i), 16);
			if (temp == -1) {

				// char. is not a hex digit -- treated as a separator

				if (leadingzeros) {
					// no digit read yet: separators are skipped
					n = 0;
					continue;
				}
				// Each single digit before a separator becomes its own octet, so "1:2:3:4:5:6"
				// gives 01 02 03 04 05 06. Any non-hex character, including brackets, acts as a
				// separator.
				if (obyte != -1) {

					// a single digit before a separator forms a whole octet

					if (n >= bytes.length)
						throw new EthernetAddressException(
								"too many bytes in " + "\"" + addr + "\"");

					bytes[n++] = (byte) obyte;

					obyte = -1;
					expectnibble = true;
				}
				continue;
			} else {
				leadingzeros = false;
			}

			if (expectnibble) {
				obyte = temp;
				expectnibble = false;
			} else {
				// Combines the pending high nibble with this digit, e.g. "a" then "6" gives
				// 10*16+6 = 0xa6. Digits with no separator between them pair up, so "012732" reads
				// as 01 27 32, and "123" reads as 0x12 followed by 0x03.
				obyte <<= 4;
				obyte += temp;
				expectnibble = true;
				if (n >= bytes.length)
					throw new EthernetAddressException(
							"too many bytes in " + "\"" + addr + "\"");
				bytes[n++] = (byte) obyte;
				obyte = -1;
			}
		}

		// a trailing single digit forms the last octet
		if (obyte != -1 && !expectnibble) {
			if (n >= bytes.length)
				throw new EthernetAddressException(
						"too many bytes in " + "\"" + addr + "\"");
			bytes[n++] = (byte) obyte;
		}

		// Fewer than six octets is rejected here. More than six was already rejected while
		// parsing.
		if (n != bytes.length)
			throw new EthernetAddressException(
					"not enough bytes in " + "\"" + addr + "\"");

		EthernetAddress address = new EthernetAddress();
		// bytes was created fresh in this method, so it can be stored without copying.
		address.octets = bytes;
		return address;
	}

	/**
	 * Combines the octets, multiplying the running hash by 37 for each one.
	 */

	public int hashCode() {
		int hash;
		if (octets.length == 0)
			return 0;
		// Bytes are signed, so 0xa6 adds -90 rather than 166. Equal octets always give equal
		// hashes, which keeps this consistent with equals.
		hash = octets[0];
		for (int i = 1; i < octets.length; i++) {
			hash *= 37;
			hash += octets[i];
		}
		return hash;
	}

	/**
	 * True if o is a equivalent EthernetAddress.
	 */

	public boolean equals(Object o) {
		if (!(o instanceof EthernetAddress))
			return false;

		byte[] octets = ((EthernetAddress) o).octets;

		if (octets.length != this.octets.length)
			return false;

		for (int i = 0; i < octets.length; i++)
			if (octets[i] != this.octets[i])
				return false;

		return true;
	}

	/**
	 * Returns a string form.
	 */

	public String toString() {
		StringBuffer buf = new StringBuffer(octets.length * 3);

		for (int i = 0; i < octets.length; i++) {
			byte element = octets[i];
			// ">> 4" sign-extends a negative byte, so the mask is needed. For example, 0xa6 gives
			// high 10 and low 6, printed as "a6" in lower case.
			int high = (element >> 4) & 0xF, low = element & 0xF;

			if (i != 0)
				buf.append(':');
			buf.append(Character.forDigit(high, 16));
			buf.append(Character.forDigit(low, 16));
		}
		return buf.toString();
	}
}
