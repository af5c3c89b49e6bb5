/*
 * Runs the Launcher main class in a child JVM on the test class path and checks its console output
 * and exit code. The first test starts a DICOM SCP container, waits for the log line saying it
 * started, and sends a C-ECHO. It then terminates the process and checks the order of the stop
 * messages. The second test checks that a missing container file and a failed start both exit with
 * code 1.
 */
package com.syvetia.icomp.core.launch;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garberex.dicom.scu.CEchoSCUFactory;
import com.garberex.dicom.scu.DcmtkPeer;

public class LauncherTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * This holds the output file of the latest launch, so output() always reads the process
	 * started last.
	 */
	private File mOut;

	/** Starts the launcher as the README does, on the test class path; the output goes to mOut. */
	private Process launch(String... pArgs) throws IOException {
		// The child uses the running JVM's java binary and class path, so it sees the same classes
		// as the test.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), Launcher.class.getName()));
		cmd.addAll(Arrays.asList(pArgs));
		mOut = mFolder.newFile();
		// Error output is merged into standard output, so all log lines land in one file in the
		// order they were written.
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(mOut).start();
	}

	private String output() throws IOException {
		return new String(Files.readAllBytes(mOut.toPath()), "UTF-8");
	}

	/** Waits for the launcher to end and gives its exit code. */
	private static int exit(Process pProcess) throws InterruptedException {
		// The test fails if the process has not ended within 60 seconds; exitValue() can only be
		// read after it ends.
		assertTrue(pProcess.waitFor(60, TimeUnit.SECONDS));
		return pProcess.exitValue();
	}

	@Test
	public void readmeCommandStartsTheContainerAndCtrlCStopsItsServicesInOrder() throws Exception {
		int port = DcmtkPeer.freePort();
		Process p = launch("--debug", "-Dcontainer.name=ct1", "-Ddicom.scp.port=" + port, "containers/dicom-scp.xml");
		try {
			// This polls at most 600 times at 100 ms, about a minute, and fails at once if the
			// process has died.
			for (int i = 0; i < 600 && !output().contains("Service ct1 started."); i++) {
				assertTrue(output(), p.isAlive());
				Thread.sleep(100);
			}
			String s = output();
			// the debug switch dumps the properties: the file's, overridden by -D
			assertTrue(s, s.contains("\ncontainer.aliveTime=5000\n") && s.contains("\ncontainer.name=ct1\n"));
			assertTrue(s, s.contains("from STARTING to STARTED"));
			// The C-ECHO on the chosen port shows that the SCP accepts associations before
			// shutdown is tested.
			CEchoSCUFactory.executeCEcho("localhost", port, "DICOMSCP", "ECHOSCU");

			p.destroy(); // SIGTERM runs the shutdown hook, as Ctrl-C does
			exit(p);
			s = output();
			int stopping = s.indexOf("Container ct1 changing container state from STARTED to STOPPING.");
			int notify = s.indexOf("Service ContainerNotifyService successfully stopped.");
			int scp = s.indexOf("Service dicomScp successfully stopped.");
			int timers = s.indexOf("Service timers successfully stopped.");
			int stopped = s.indexOf("Container ct1 changing container state from STOPPING to STOPPED.");
			// indexOf gives -1 for a missing line, so 0 < stopping also proves that the first
			// message was logged. Container STOPPING comes first, then the notify service,
			// dicomScp and timers, then STOPPED.
			assertTrue(s, 0 < stopping && stopping < notify && notify < scp && scp < timers && timers < stopped);
		} finally {
			// This also runs after a failed assertion, so the child never outlives the test.
			p.destroyForcibly();
		}
	}

	@Test
	public void failedStartsExitNonZero() throws Exception {
		// exit(launch(...)) waits for this launch, so output() reads its messages.
		assertEquals(1, exit(launch("containers/nope.xml")));
		assertTrue(output(), output().contains("Container file 'containers/nope.xml' does not exist."));

		// a period of 0 makes the container's alive timer, and so its start, fail
		assertEquals(1, exit(launch("-Dcontainer.aliveTime=0", "containers/dicom-scp.xml")));
		assertTrue(output(), output().contains("Container 'dicom-scp' could not be started."));
		// Even after the failed start, the timers service is reported as stopped.
		assertTrue(output(), output().contains("Service timers successfully stopped."));
	}
}
