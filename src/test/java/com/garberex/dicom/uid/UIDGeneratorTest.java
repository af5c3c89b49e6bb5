/*
 * Tests UIDGenerator in both of its modes: with the hardware address, where the node part of the
 * printed UID must equal one computed from the addresses under /sys/class/net, and at random,
 * where only the form of the result and the check of the prefix are fixed.
 */
package com.garberex.dicom.uid;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Assume;
import org.junit.Test;

public class UIDGeneratorTest {

	/** the node part of a UID for each hardware address of this machine */
	private static Set nodes() throws Exception {
		Set nodes = new HashSet();
		File[] interfaces = new File("/sys/class/net").listFiles();
		for (int i = 0; interfaces != null && i < interfaces.length; i++) {
			File address = new File(interfaces[i], "address");
			String hex = address.exists() ? new String(Files.readAllBytes(address.toPath())).trim().replace(":", "") : "";
			if (hex.length() == 12 && !hex.equals("000000000000")) {
				// Keeps only 12-digit hex addresses that are not all zeros, reads each as one
				// number, prints it in decimal and pads it with trailing zeros to 15 digits; for
				// example 000000000010 becomes 16, then 160000000000000.
				StringBuffer node = new StringBuffer(Long.toString(Long.parseLong(hex, 16)));
				while (node.length() < 15)
					node.append('0');
				nodes.add(node.toString());
			}
		}
		return nodes;
	}

	@Test
	public void mainPrintsAUidOfThisMachinesAddress() throws Exception {
		Set nodes = nodes();
		// A machine with no usable address skips the test instead of failing it.
		Assume.assumeFalse(nodes.isEmpty());
		// The stub library is looked up next to the directory or jar holding UIDGenerator, and its
		// path goes into the jdt.uid.nativelib property before main runs.
		File classes = new File(UIDGenerator.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File stub = new File(classes.getParentFile(), "libEtherAddr.so");
		assertTrue(stub + " is built by the pom", stub.exists());
		System.setProperty("jdt.uid.nativelib", stub.getAbsolutePath());

		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out points at a buffer so the UID that main prints can be parsed; finally
		// restores it even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			UIDGenerator.main(new String[] { "1.2.826.0.1" });
		} finally {
			System.setOut(stdout);
		}
		// The prefix 1.2.826.0.1 has five parts, so the UID must have seven: the prefix, the node
		// at index 5 and a 17-digit part.
		String[] parts = out.toString().trim().split("\\.");
		assertEquals(7, parts.length);
		assertTrue(out.toString(), nodes.contains(parts[5]));
		assertEquals(17, parts[6].length());
		assertTrue(UIDGenerator.generate("1.2.826.0.1", true).startsWith("1.2.826.0.1." + parts[5] + "."));

		// two prefixes in turn, many within one millisecond
		Set uids = new HashSet();
		for (int i = 0; i < 100; i++)
			assertTrue(uids.add(UIDGenerator.generate(i % 2 == 0 ? "1.2.826.0.1" : "1.2.826.0.2", true)));
	}

	@Test
	public void generatesAtRandomAfterAValidPrefix() {
		// A prefix ending in a dot still gives a single dot before the 15-digit part, as the
		// pattern requires.
		String a = UIDGenerator.generate("1.2.826.0.1.", false);
		String b = UIDGenerator.generate("1.2.826.0.1.", false);
		assertTrue(a, a.matches("1\\.2\\.826\\.0\\.1\\.\\d{15}\\.\\d{17}"));
		assertFalse(a.equals(b));
		try {
			// The part 02 has a leading zero, so generate must refuse the prefix.
			UIDGenerator.generate("1.02.3", false);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
