/*
 * Starting the service makes its frame displayable; stopping it on the Swing event thread must
 * mark it stopped and dispose of the frame. invokeAndWait blocks until stop has run.
 */
package com.syvetia.icomp.core.service;

import static org.junit.Assert.*;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SwingInterfaceServiceTest {

	@Test
	public void stopsFromTheEventThread() throws Exception {
		JFrame frame = new JFrame("ui");
		SwingInterfaceService service = new SwingInterfaceService(frame);
		service.setName("ui");
		service.start();
		assertTrue(frame.isDisplayable());
		SwingUtilities.invokeAndWait(service::stop);
		assertFalse(service.isStarted());
		assertFalse(frame.isDisplayable());
	}
}
