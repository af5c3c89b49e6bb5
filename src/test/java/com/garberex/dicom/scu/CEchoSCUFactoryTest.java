package com.garberex.dicom.scu;

import static org.junit.Assert.*;

import java.net.ConnectException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CEchoSCUFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void echo() throws Exception {
		DcmtkPeer peer = new DcmtkPeer(tmp.getRoot(), "storescp", "-aet", "STORESCP");
		try {
			CEchoSCUFactory.executeCEcho("localhost", peer.port, "STORESCP", "ECHOSCU");
		} finally {
			peer.stop();
		}
	}

	@Test(expected = ConnectException.class)
	public void noPeerListening() throws Exception {
		CEchoSCUFactory.executeCEcho("localhost", DcmtkPeer.freePort(), "STORESCP", "ECHOSCU");
	}
}
