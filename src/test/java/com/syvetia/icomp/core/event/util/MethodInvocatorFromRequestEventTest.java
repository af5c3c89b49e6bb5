/*
 * Checks that MethodInvocatorFromRequestEvent calls the public method named by a request's
 * operation, using the request's parameters as arguments. It is tried on one target and on a list
 * of targets, and lookup failures must go to the deprecated ExceptionHandler instead of being
 * thrown.
 */
package com.syvetia.icomp.core.event.util;

import static org.junit.Assert.*;

import com.syvetia.icomp.core.event.DefaultRequestEvent;
import com.syvetia.icomp.core.event.RequestEvent;
import com.syvetia.icomp.core.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class MethodInvocatorFromRequestEventTest {

	public static class Target {
		/**
		 * Each call is recorded as the axis followed by the steps, for example x3.
		 */
		final List<String> mCalls = new ArrayList<String>();

		public void move(String pAxis, Integer pSteps) {
			mCalls.add(pAxis + pSteps);
		}
	}

	@Test
	public void callsTheOperationWithTheParameters() {
		final List<String> errors = new ArrayList<String>();
		ExceptionHandler handler = new ExceptionHandler() {
			@Override
			public void execute(String pMessage, Throwable pThrowable) {
				errors.add(pThrowable.getClass().getSimpleName());
			}
		};
		Target t1 = new Target(), t2 = new Target();
		RequestEvent move = new DefaultRequestEvent("a", "b", "move", "x", 3);
		MethodInvocatorFromRequestEvent.invoke(move, t1, handler);
		// invoke and multiInvoke each call t1, so t1 records x3 twice while t2 records it once.
		MethodInvocatorFromRequestEvent.multiInvoke(move, Arrays.<Object>asList(t1, t2), handler);
		assertEquals(Arrays.asList("x3", "x3"), t1.mCalls);
		assertEquals(Arrays.asList("x3"), t2.mCalls);
		// No move takes a single String, so the handler is expected to receive a
		// NoSuchMethodException and neither target to record a call.
		MethodInvocatorFromRequestEvent.invoke(new DefaultRequestEvent("a", "b", "move", "x"), t1, handler);
		assertEquals(Arrays.asList("NoSuchMethodException"), errors);
	}
}
