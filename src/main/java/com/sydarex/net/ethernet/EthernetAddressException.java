package com.sydarex.net.ethernet;

/**
 * Thrown when bytes or a String do not form an ethernet address.
 */
public class EthernetAddressException extends RuntimeException {

	public EthernetAddressException(String s) {
		super(s);
	}
}
