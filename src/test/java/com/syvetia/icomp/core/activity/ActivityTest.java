/*
 * Drives a DefaultActivity subclass through enable, cancel, setStatus and disable, and checks the
 * exact sequence of property change events it fires.
 */
package com.syvetia.icomp.core.activity;

import static org.junit.Assert.*;

import com.syvetia.icomp.core.activity.Activity.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class ActivityTest {

	static class Scan extends DefaultActivity {
		/**
		 * doEnable returns the negation, so the first enable is refused and fires nothing; the
		 * test clears the flag to let the second one through.
		 */
		boolean mRefuse = true;

		@Override
		protected boolean doEnable() {
			return !mRefuse;
		}
	}

	@Test
	public void activityChangesStatusByItsRules() {
		final List<String> events = new ArrayList<String>();
		Scan s = new Scan();
		s.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
		s.enable();
		assertFalse(s.isEnabled());
		s.mRefuse = false;
		s.enable();
		s.cancel();
		assertEquals(Status.Idle, s.getStatus());
		s.setStatus(Status.Ongoing);
		s.setMayCancel(true);
		// While ongoing with cancel allowed, disabling is not allowed until the cancel below.
		assertFalse(s.mayDisable());
		s.cancel();
		s.disable();
		assertEquals(Arrays.asList("Scan.Status=Idle", "Scan.Status=Ongoing", "Scan.MayCancel=true", "Scan.Status=Idle",
			"Scan.MayCancel=false", "Scan.Status=Off"), events);
	}
}
