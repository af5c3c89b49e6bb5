package com.garberex.dicom.scu;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * A dcmtk program serving on a free loopback port, its output in peer.log of its directory.
 */
public class DcmtkPeer {

	public final int port;
	private final Process process;

	/** starts the command with the port as its last argument, and waits until it listens */
	public DcmtkPeer(File dir, String... command) throws Exception {
		port = freePort();
		List<String> args = new ArrayList<String>(Arrays.asList(command));
		args.add(String.valueOf(port));
		process = new ProcessBuilder(args).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "peer.log")).start();
		for (int i = 0;; i++) {
			try {
				new Socket("localhost", port).close();
				return;
			} catch (IOException e) {
				if (i == 100)
					throw e;
				Thread.sleep(50);
			}
		}
	}

	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	/** the connections that this process holds open; others may close meanwhile, so compare with containsAll */
	public static Set<String> openConnections() throws IOException {
		Set<String> sockets = new HashSet<String>();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				String target = Files.readSymbolicLink(fd.toPath()).toString();
				if (target.startsWith("socket:"))
					sockets.add(target);
			} catch (NoSuchFileException e) {
			}
		}
		return sockets;
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	/** a Secondary Capture object of the patient */
	public static DicomObject object(String patientId, String sopInstanceUid) throws DicomException {
		DicomObject o = new DicomObject();
		o.set(62, "1.2.840.10008.5.1.4.1.1.7");
		o.set(63, sopInstanceUid);
		o.set(147, "Doe^" + patientId);
		o.set(148, patientId);
		o.set(425, sopInstanceUid + ".1");
		o.set(426, sopInstanceUid + ".2");
		return o;
	}
}
