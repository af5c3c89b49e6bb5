/*
 * Checks three ActiveEventQueue variants by which thread delivers their items. The forwarding
 * queue uses its own thread named after the queue, the Swing queue uses the event dispatch thread,
 * and the manual queue runs on the caller's thread. A Probe records each event or run followed by
 * the delivering thread, so assertions read those pairs in order.
 */
package com.syvetia.icomp.core.event;

import static org.junit.Assert.*;

import com.syvetia.icomp.core.util.handler.ExceptionHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ActiveEventQueueTest {

	/** Hands on each event with the thread that delivered it. */
	static class Probe implements EventReceiver, Runnable {
		/**
		 * Entries alternate between the item and the thread. next() waits up to five seconds and
		 * returns null on timeout, so a missing delivery fails an assertion instead of hanging.
		 */
		final BlockingQueue<Object> mSeen = new LinkedBlockingQueue<Object>();

		@Override
		public void receive(Event pEvent) {
			// An event with origin boom throws instead of recording, to drive the queue's
			// exception handling.
			if ("boom".equals(pEvent.getOrigin()))
				throw new IllegalStateException("boom");
			mSeen.add(pEvent);
			mSeen.add(Thread.currentThread());
		}

		@Override
		public void run() {
			mSeen.add("ran");
			mSeen.add(Thread.currentThread());
		}

		Object next() throws InterruptedException {
			return mSeen.poll(5, TimeUnit.SECONDS);
		}
	}

	private final Event mEvent = new DefaultTimeEvent("a");

	@Test
	public void forwardingQueueRunsOnItsThreadAndStopsWhenHandlerDeclines() throws Exception {
		Probe probe = new Probe();
		ForwardingActiveEventQueue q = new ForwardingActiveEventQueue();
		q.setName("fwd");
		q.setEventReceiver(probe);
		// Returning false is expected to make the queue stop after the boom event.
		q.setExceptionHandler(new ExceptionHandler() {
			@Override
			public boolean handle(Object pSource, String pMessage, Throwable pThrowable, Object... pArgs) {
				return false;
			}
		});
		q.start();
		q.receive(mEvent);
		q.receive(new RunnableInternalEvent(probe));
		assertSame(mEvent, probe.next());
		Thread t = (Thread) probe.next();
		assertEquals("fwd", t.getName());
		assertEquals("ran", probe.next());
		assertSame(t, probe.next());
		q.receive(new DefaultTimeEvent("boom"));
		// Joining the delivery thread waits for that stop before isStarted is checked.
		t.join(5000);
		assertFalse(q.isStarted());
	}

	@Test
	public void swingQueueDeliversOnTheEventThread() throws Exception {
		Probe probe = new Probe();
		SwingActiveEventQueue q = new SwingActiveEventQueue();
		q.setName("swing");
		q.setEventReceiver(probe);
		q.start();
		q.receive(mEvent);
		q.receive(new RunnableInternalEvent(probe));
		final Thread[] edt = new Thread[1];
		// invokeAndWait captures the dispatch thread so it can be compared with the thread Probe
		// recorded.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				edt[0] = Thread.currentThread();
			}
		});
		assertSame(mEvent, probe.next());
		assertSame(edt[0], probe.next());
		assertEquals("ran", probe.next());
		assertSame(edt[0], probe.next());
		q.stop();
	}

	@Test
	public void manualQueueIsSteppedByHand() throws Exception {
		Probe probe = new Probe();
		ManualActiveEventQueue q = new ManualActiveEventQueue();
		q.setName("manual");
		q.setEventReceiver(probe);
		q.start();
		for (int i = 0; i < 3; i++)
			q.receive(mEvent);
		q.receive(new RunnableInternalEvent(probe));
		// Of the four queued items, skipEvent drops the first event and processEvents(1) handles
		// the second. processUntilEmpty then handles the third event and the runnable, returning
		// 2.
		assertTrue(q.skipEvent());
		assertEquals(1, q.processEvents(1));
		assertSame(mEvent, probe.next());
		assertSame(Thread.currentThread(), probe.next());
		assertEquals(2, q.processUntilEmpty());
		assertSame(mEvent, probe.next());
		// Discards the thread paired with the third event.
		probe.next();
		assertEquals("ran", probe.next());
		assertTrue(q.isEmpty());
		assertFalse(q.processEvent());
	}
}
