/*
 * Tests event creation and delivery: numbering, stamping and copying in DefaultEventFactory,
 * LenientEventFactory's handling of unknown mnemonics, the router types, and the container
 * filters. Recorder is the common sink and keeps events in arrival order. JUnit makes a new
 * instance per test method, so each test gets a fresh mFactory whose sequence starts at 1.
 */
package com.syvetia.icomp.core.event;

import static org.junit.Assert.*;

import com.syvetia.icomp.core.event.filter.ContainerEventFilter;
import com.syvetia.icomp.core.event.filter.EventFromContainerFilter;
import com.syvetia.icomp.core.timer.TimeGuard;
import com.syvetia.icomp.core.util.FinalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EventRoutingTest {

	/** Keeps what it receives. */
	static class Recorder implements EventReceiver {
		final List<Event> mEvents = new ArrayList<Event>();

		@Override
		public void receive(Event pEvent) {
			mEvents.add(pEvent);
		}
	}

	private final DefaultEventFactory mFactory = new DefaultEventFactory(new SequenceNumberGenerator("ct"));

	@Test
	public void factoryNumbersStampsAndCopies() {
		// The fixed clock makes the unique id predictable: time 1000 appears formatted after the
		// container name and the sequence number.
		mFactory.setTimeGuard(new TimeGuard() {
			@Override
			public void sleep(long pPeriod) {
			}

			@Override
			public long currentTime() {
				return 1000L;
			}
		});
		Date date = new Date(5L);
		Object[] params = { 1, date };
		RequestEvent r = mFactory.createRequestEvent("a", "b", "op", params);
		// Changing the array and the Date after creation must not reach the event: parameter 0
		// stays 1, and the date stays at 5, held as a FinalDate.
		params[0] = 2;
		date.setTime(9L);
		TimeEvent t = mFactory.createTimeEvent("a");
		assertEquals(1L, r.getSequenceNumber());
		assertEquals(2L, t.getSequenceNumber());
		assertEquals("ct#1#" + FinalDate.DATE.get().format(new Date(1000L)), r.getUniqueId());
		assertEquals(1, r.getParameters()[0]);
		assertEquals(new FinalDate(5L), r.getParameters()[1]);
		assertTrue(r.getParameters()[1] instanceof FinalDate);
		assertTrue(r.toString(), r.toString().contains("parameters=[1, "));
		try {
			// A null final argument is expected to be rejected with IllegalArgumentException.
			mFactory.createListenerEvent("a", "ev", "x", null);
			fail("null parameter");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void lenientFactoryReportsUnknownMnemonic() {
		XmlSystemEventDictionary dict = new XmlSystemEventDictionary();
		LenientEventFactory lenient = new LenientEventFactory();
		lenient.setSequenceNumberGenerator(new SequenceNumberGenerator("ct"));
		lenient.setSystemEventDictionary(dict);
		// The dictionary knows no NOPE, so the lenient factory is expected to build an ERROR event
		// describing the mnemonic and its arguments, while mFactory throws.
		SystemEvent e = lenient.createSystemEvent("a", "NOPE", 1);
		assertEquals(SystemEvent.Level.ERROR, e.getLevel());
		assertEquals("NOPE", e.getMnemonic());
		assertEquals("UNKNOWN EVENT: NOPE [1]", e.getDescription());
		mFactory.setSystemEventDictionary(dict);
		try {
			mFactory.createSystemEvent("a", "NOPE");
			fail("unknown mnemonic");
		} catch (IllegalArgumentException ex) {
			// expected
		}
	}

	@Test
	public void routersDeliverByTheirRules() {
		Recorder r1 = new Recorder(), r2 = new Recorder(), fallback = new Recorder();
		RequestEvent toB = mFactory.createRequestEvent("a", "b", "op");
		RequestEvent toC = mFactory.createRequestEvent("a", "c", "other");
		TimeEvent fromA = mFactory.createTimeEvent("a");
		RoutingEventBus bus = new RoutingEventBus();
		// Publishing with no router set is expected not to throw.
		bus.publish(toB); // no router: only a warning

		DefaultEventRouter router = new DefaultEventRouter();
		router.setFallbackEventReceiver(fallback);
		Map<String, List<EventReceiver>> p2p = new HashMap<String, List<EventReceiver>>();
		p2p.put("b", Arrays.<EventReceiver>asList(r1, r2));
		router.setPointToPointRouteMap(p2p);
		router.setNotificationRouteMap(Collections.singletonMap("a", Arrays.<EventReceiver>asList(r2)));
		bus.setEventRouter(router);
		// toB is sent point to point to r1 and r2, and toC has no route, so it reaches fallback.
		// fromA is a notification from a, so it reaches r2 alone, leaving r2 with toB then fromA.
		for (Event e : new Event[] { toB, toC, fromA })
			bus.publish(e);
		assertEquals(Arrays.asList(toB), r1.mEvents);
		assertEquals(Arrays.asList(toB, fromA), r2.mEvents);
		assertEquals(Arrays.asList(toC), fallback.mEvents);

		Recorder single = new Recorder(), byOp = new Recorder(), byType = new Recorder(), all = new Recorder();
		SingleEventRouter sr = new SingleEventRouter();
		sr.setPointToPointRouteMap(Collections.<String, EventReceiver>singletonMap("c", single));
		// Only toC has an entry in the single router's map, so toB reaches no receiver.
		sr.route(toB);
		sr.route(toC);
		RequestEventRouter rr = new RequestEventRouter();
		rr.setOperationRouteMap(Collections.<String, EventReceiver>singletonMap("op", byOp));
		// Routing by operation sends only toB, whose operation is op; toC and the time event fromA
		// are expected to reach no receiver.
		rr.route(toB);
		rr.route(toC);
		rr.route(fromA);
		TypeBasedEventRouter tr = new TypeBasedEventRouter();
		tr.setEventReceiverMap(Collections.<Class<?>, EventReceiver>singletonMap(NotificationEvent.class, byType));
		// Only NotificationEvent is mapped, so fromA is delivered and toB is not.
		tr.route(toB);
		tr.route(fromA);
		BroadcastEventRouter br = new BroadcastEventRouter();
		// Listing the same receiver twice delivers twice, so all sees toB two times.
		br.setEventReceivers(Arrays.<EventReceiver>asList(all, all));
		br.route(toB);
		assertEquals(Arrays.asList(toC), single.mEvents);
		assertEquals(Arrays.asList(toB), byOp.mEvents);
		assertEquals(Arrays.asList(fromA), byType.mEvents);
		assertEquals(Arrays.asList(toB, toB), all.mEvents);
	}

	@Test
	public void filtersPassTheRest() {
		Recorder kept = new Recorder(), others = new Recorder(), fromElsewhere = new Recorder();
		Event own = mFactory.createTimeEvent("ct");
		// remote is built directly rather than by the ct factory, so its container is expected not
		// to be ct.
		Event remote = new DefaultTimeEvent("far", 1L, 0L, "x");
		EventFromContainerFilter keep = new EventFromContainerFilter();
		keep.setContainer("ct");
		keep.setDelegate(kept);
		EventFromContainerFilter drop = new EventFromContainerFilter();
		drop.setContainer("ct");
		drop.setFilterOut(true);
		drop.setDelegate(others);
		ContainerEventFilter origin = new ContainerEventFilter();
		origin.setDelegate(fromElsewhere);
		// keep passes only own and drop, which filters out, passes only remote.
		// ContainerEventFilter, with no container set here, is expected to pass remote and drop
		// own.
		for (Event e : new Event[] { own, remote }) {
			keep.receive(e);
			drop.receive(e);
			origin.receive(e);
		}
		assertEquals(Arrays.asList(own), kept.mEvents);
		assertEquals(Arrays.asList(remote), others.mEvents);
		assertEquals(Arrays.asList(remote), fromElsewhere.mEvents);
	}
}
