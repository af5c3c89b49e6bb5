/*
 * Checks the timer factories. The synchronous Java factory fires on a worker thread, the
 * asynchronous one fires on its event queue's thread, and the manual one fires only when told to
 * expire. Ticks records the thread of each onTimer call in a blocking queue, so the test can wait
 * for ticks with a timeout. The second test also drives a SynchronizationSource through the manual
 * factory and counts the time events it publishes.
 */
package com.syvetia.icomp.core.timer;

import static org.junit.Assert.*;

import com.syvetia.icomp.core.event.DefaultEventFactory;
import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.EventBus;
import com.syvetia.icomp.core.event.EventReceiver;
import com.syvetia.icomp.core.event.ForwardingActiveEventQueue;
import com.syvetia.icomp.core.event.SequenceNumberGenerator;
import com.syvetia.icomp.core.event.TimeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimerTest {

	/** Hands on the thread of each tick. */
	static class Ticks implements Scheduled {
		/**
		 * Timer threads fill this queue and the test thread drains it, so it must be a thread-safe
		 * queue.
		 */
		final BlockingQueue<Thread> mThreads = new LinkedBlockingQueue<Thread>();

		@Override
		public void onTimer(Timer pTimer) {
			mThreads.add(Thread.currentThread());
		}

		Thread next() throws InterruptedException {
			// This gives null if no tick comes within 5 seconds, which the asserts turn into a
			// failure.
			return mThreads.poll(5, TimeUnit.SECONDS);
		}
	}

	@Test
	public void javaTimersFireOnTheirThreads() throws Exception {
		SynchronousJavaTimerFactory sync = new SynchronousJavaTimerFactory();
		sync.setName("sync");
		try {
			// create is refused until the factory has been started.
			sync.create(new Ticks());
			fail("not started");
		} catch (IllegalStateException e) {
			// expected
		}
		sync.start();
		Ticks ticks = new Ticks();
		// A repeating timer with delay 1 and period 1; two ticks from the same thread show that
		// one worker fires the repeats.
		sync.create(ticks).schedule(1, 1);
		Thread t = ticks.next();
		assertNotNull(t);
		assertSame(t, ticks.next());
		assertNotSame(Thread.currentThread(), t);
		Timer pending = sync.create(ticks);
		// A long delay keeps this timer pending while the factory stops, and the cancel that
		// follows must not throw.
		pending.schedule(60000);
		sync.stop();
		pending.cancel();

		ForwardingActiveEventQueue queue = new ForwardingActiveEventQueue();
		queue.setName("queue");
		// The receiver fails on any event, so ticks must run on the queue's thread without
		// reaching the receiver.
		queue.setEventReceiver(new EventReceiver() {
			@Override
			public void receive(Event pEvent) {
				fail("delivered " + pEvent);
			}
		});
		queue.start();
		AsynchronousJavaTimerFactory async = new AsynchronousJavaTimerFactory();
		async.setName("async");
		async.setActiveEventQueue(queue);
		async.start();
		Ticks onQueue = new Ticks();
		Timer timer = async.create(onQueue);
		timer.schedule(1);
		// The tick runs on the thread named after the queue.
		assertEquals("queue", onQueue.next().getName());
		timer.schedule(60000);
		timer.cancel();
		async.stop();
		queue.stop();
		// After cancel and stop, no second tick is waiting.
		assertNull(onQueue.mThreads.poll());
	}

	@Test
	public void manualTimersExpireByHandAndTickTheBus() {
		ManualTimerFactory f = new ManualTimerFactory();
		Ticks ticks = new Ticks();
		Timer once = f.create(ticks);
		once.setName("once");
		once.schedule(10);
		Timer cancelled = f.create(ticks);
		cancelled.schedule(10);
		cancelled.cancel();
		// Expiring by name fires only "once"; the cancelled timer adds no tick, so exactly one
		// tick is recorded.
		f.expire("once");
		assertFalse(f.isScheduled(once));
		assertEquals(1, ticks.mThreads.size());
		// This Scheduled cancels its own timer, so after one expiry the repeating timer is no
		// longer scheduled.
		Timer self = f.create(Timer::cancel);
		self.schedule(10, 10);
		f.expire(self);
		assertFalse(f.isScheduled(self));

		final List<Event> published = new ArrayList<Event>();
		SynchronizationSource source = new SynchronizationSource();
		source.setName("sync");
		source.setOrigin("clock");
		source.setPeriod(100);
		source.setTimerFactory(f);
		source.setEventFactory(new DefaultEventFactory(new SequenceNumberGenerator("ct")));
		source.setEventBus(new EventBus() {
			@Override
			public void publish(Event pEvent) {
				published.add(pEvent);
			}
		});
		source.start();
		// Each expireAll fires the source's timer once and publishes one event, so two calls give
		// two events.
		f.expireAll();
		f.expireAll();
		assertEquals(2, published.size());
		assertTrue(published.get(1) instanceof TimeEvent);
		assertEquals("clock", published.get(1).getOrigin());
		source.stop();
		// Stopping the source cancels its timer, which leaves the manual factory with none
		// scheduled.
		assertTrue(f.getScheduledTimers().isEmpty());
	}
}
