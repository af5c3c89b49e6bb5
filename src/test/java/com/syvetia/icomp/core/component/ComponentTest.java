/*
 * Tests AbstractComponent end to end: Comp declares field properties, a getter and setter pair and
 * annotated methods that are analysed into properties and operations, and the container from
 * ContainerTest.load runs one Comp as comp and another as peer. Requests from peer reach comp's
 * methods and answer through the Callback given with Callbacks.set; properties are read, set and
 * published through PropertyManager, with locked changes merged into one event. Further tests
 * cover acquisition bookkeeping per time slice, change events for a grown array, and the analysis
 * errors raised for invalid component classes.
 */
package com.syvetia.icomp.core.component;

import static org.junit.Assert.*;

import com.syvetia.icomp.core.container.Container;
import com.syvetia.icomp.core.container.ContainerImpl;
import com.syvetia.icomp.core.container.ContainerTest;
import com.syvetia.icomp.core.event.DefaultEventFactory;
import com.syvetia.icomp.core.event.DefaultTimeEvent;
import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.EventFactory;
import com.syvetia.icomp.core.event.PropertiesChangedEvent;
import com.syvetia.icomp.core.event.PropertiesValueEvent;
import com.syvetia.icomp.core.event.SequenceNumberGenerator;
import com.syvetia.icomp.core.event.TimeEvent;
import com.syvetia.icomp.core.property.ListablePropertyDefinitionDictionary;
import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.property.PropertyDefinitionDictionary;
import com.syvetia.icomp.core.timer.ManualTimerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public class ComponentTest {

	public enum Mode {
		OFF, ON
	}

	/** A point that travels as {x, y}. */
	@ParameterCompatible(PointConverter.class)
	public static class Point {
		final int mX, mY;

		Point(int pX, int pY) {
			mX = pX;
			mY = pY;
		}
	}

	/**
	 * toParameter and fromParameter mirror each other: a Point goes out as {x, y} and comes back
	 * from the same two values; moved relies on this for its argument and its result.
	 */
	public static class PointConverter implements ParameterCompatibleConverter {
		@Override
		public Object[] toParameter(Object pValue) {
			return new Object[] { ((Point) pValue).mX, ((Point) pValue).mY };
		}

		@Override
		public Object fromParameter(Object[] pParameter) {
			// Casts to Integer, so both values must arrive as Integer objects.
			return new Point((Integer) pParameter[0], (Integer) pParameter[1]);
		}
	}

	/**
	 * The bean type of both comp and peer in the container.
	 */
	public static class Comp extends AbstractComponent {
		/**
		 * A field property: setting it through the manager writes the field without firing a
		 * change, so its value shows only with the next publication.
		 */
		@ComponentProperty(definition = "Comp.Mode")
		Mode mMode = Mode.OFF;

		/**
		 * An indexed property, set element by element, as setValue("Gains", 1, 7) shows.
		 */
		@ComponentProperty(definition = "Comp.Gains")
		int[] mGains = { 1, 2 };

		double mSpeed;

		final List<Container.State> mStates = new ArrayList<Container.State>();

		@ComponentPropertyGetter(definition = "Comp.Speed")
		public double getSpeed() {
			return mSpeed;
		}

		/**
		 * Fires speed, which the manager reports as Speed; burst shows that two changes in one
		 * call reach it as one.
		 */
		@ComponentPropertySetter
		public void setSpeed(double pSpeed) {
			double old = mSpeed;
			mSpeed = pSpeed;
			firePropertyChange("speed", old, pSpeed);
		}

		@ComponentMethod
		void add(int pA, int pB) {
			// The result goes back through the Callback of the current request; add with 1 and 2
			// answers 3.
			getCallback().callSucceeded(pA + pB);
		}

		@ComponentMethod
		void at(Date pDate) {
			// Answers with the millisecond time, so new Date(5L) gives 5.
			getCallback().callSucceeded(pDate.getTime());
		}

		/**
		 * Exposed under the operation name moved; moving (1, 7) answers the Point (2, 7).
		 */
		@ComponentMethod(operation = "moved")
		void move(Point pPoint) {
			getCallback().callSucceeded(new Point(pPoint.mX + 1, pPoint.mY));
		}

		@ComponentMethod
		void fail() {
			// The thrown exception comes back as a callFailed outcome that carries it.
			throw new IllegalStateException("no");
		}

		@ComponentMethod
		void burst() {
			// Two changes within one call; only the last value, 3.0, is published.
			setSpeed(1);
			setSpeed(3);
		}

		@ProxyPropertyChange(Container.STATE_PROPERTY)
		private void onState(Container pContainer, Container.State pState) {
			mStates.add(pState);
		}

		@Override
		protected void processTime(TimeEvent pTimeSlice) {
			// Each time slice ends with an acquisition-over event under this component's name,
			// which components waiting on comp's acquisition count.
			publish(getEventFactory().createAcquisitionOverEvent(getName(), pTimeSlice));
		}
	}

	/** Writes down the outcomes of the calls. */
	static class Outcomes implements Callback {
		final List<String> mList = new ArrayList<String>();

		@Override
		public void callSucceeded(Object... pResult) {
			// deepToString prints nested arrays, so a Point converted to {2, 7} shows as [[2, 7]].
			mList.add("ok " + Arrays.deepToString(pResult));
		}

		@Override
		public void callFailed(Object... pResult) {
			mList.add("failed " + Arrays.deepToString(pResult));
		}

		@Override
		public void callTimedOut() {
			mList.add("timed out");
		}
	}

	@Test
	public void requestsReachMethodsAndAnswerThroughCallBacks() {
		DefaultListableBeanFactory bf = ContainerTest.load();
		ContainerImpl ct = bf.getBean(ContainerImpl.class);
		Comp comp = (Comp) bf.getBean("comp");
		Comp peer = (Comp) bf.getBean("peer");
		ct.start();
		try {
			Outcomes out = new Outcomes();
			// Each row is an operation name followed by its arguments; nothing names no operation,
			// so its call can only time out.
			Object[][] calls = { { "add", 1, 2 }, { "at", new Date(5L) }, { "moved", new Point(1, 7) }, { "fail" },
				{ "nothing" } };
			for (Object[] c : calls) {
				// out is handed over before each request is sent, and all five outcomes land in
				// the same list in request order.
				Callbacks.set(out);
				peer.request("comp", (String) c[0], Arrays.copyOfRange(c, 1, c.length));
			}
			ContainerTest.pump(bf);
			// Expiring the manual timers makes the unanswered call time out at once instead of
			// waiting.
			bf.getBean(ManualTimerFactory.class).expireAll();
			assertEquals(Arrays.asList("ok [3]", "ok [5]", "ok [[2, 7]]", "failed [java.lang.IllegalStateException: no]",
				"timed out"), out.mList);
			assertEquals(Arrays.asList(Container.State.STARTING, Container.State.STARTED), comp.mStates);
		} finally {
			ct.stop();
		}
		// Read after stop: states keep accumulating through shutdown, and the fourth entry must be
		// STOPPED.
		assertEquals(Container.State.STOPPED, comp.mStates.get(3));
	}

	@Test
	public void propertiesArePublishedSetAndBatched() {
		DefaultListableBeanFactory bf = ContainerTest.load();
		ContainerImpl ct = bf.getBean(ContainerImpl.class);
		Comp comp = (Comp) bf.getBean("comp");
		PropertyManager proxy = bf.getBean(PropertyManager.class);
		final List<String> changes = new ArrayList<String>();
		// Listens on the PropertyManager rather than on comp, so only changes that reach the
		// manager are recorded.
		proxy.addPropertyChangeListener(e -> changes.add(e.getPropertyName() + "=" + e.getNewValue()));
		ct.start();
		try {
			ContainerTest.pump(bf);
			// Values come as the manager holds them: the enum by its name and the int array as
			// Object[].
			assertEquals("OFF", proxy.getValue("Mode"));
			assertArrayEquals(new Object[] { 1, 2 }, (Object[]) proxy.getValue("Gains"));
			// Changes from startup are cleared so only the sets below are counted.
			changes.clear();

			proxy.setValue("Speed", 2.5);
			proxy.setValue("Mode", "ON");
			// Sets element 1 of Gains to 7.
			proxy.setValue("Gains", 1, 7);
			ContainerTest.pump(bf);
			assertEquals(2.5, comp.getSpeed(), 0);
			assertEquals(Mode.ON, comp.mMode);
			assertEquals(7, comp.mGains[1]);
			// fields fire no change: their values come with the next publication
			assertEquals(Arrays.asList("Speed=2.5"), changes);
			proxy.publishProperties();
			ContainerTest.pump(bf);
			// Compared as a set, so neither the order nor a second Speed entry from the
			// publication matters.
			assertEquals(new HashSet<String>(Arrays.asList("Speed=2.5", "Mode=ON", "Gains=7")), new HashSet<String>(changes));

			changes.clear();
			((Comp) bf.getBean("peer")).request("comp", "burst");
			ContainerTest.pump(bf);
			// burst sets speed to 1 and then 3, yet only 3.0 reaches the manager.
			assertEquals(Arrays.asList("Speed=3.0"), changes);
		} finally {
			ct.stop();
		}
	}

	@Test
	public void localManagerAnswersAndBatchesChanges() {
		ListablePropertyDefinitionDictionary d = ContainerTest.load().getBean(ListablePropertyDefinitionDictionary.class);
		EventFactory f = new DefaultEventFactory(new SequenceNumberGenerator("ct"));
		List<Event> events = new ArrayList<Event>();
		// A manager used without a container: names such as Speed resolve to definitions under
		// Comp, and events go to the list.
		PropertyManager pm = new PropertyManager(d, "Comp", "comp");
		pm.setEventBus(events::add);
		pm.setEventFactory(f);
		// Gains has two elements here, so an array of two fills indices 0 and 1.
		pm.setIndexedPropertyLengths(Collections.singletonMap("Gains", 2));
		// While locked, changes are merged: Speed set twice appears once with its last value 2.0,
		// and all three sets give one event on unlock.
		pm.lockProperties();
		pm.setValue("Speed", 1.0);
		pm.setValue("Gains", new Integer[] { 3, 4 });
		pm.setValue("Speed", 2.0);
		pm.unlockProperties();
		assertEquals(1, events.size());
		// The TreeSet orders the properties so the string comparison does not depend on the order
		// inside the event.
		assertEquals("[Property(id=Comp.Gains,index=0,value=3), Property(id=Comp.Gains,index=1,value=4), "
			+ "Property(id=Comp.Speed,index=-1,value=2.0)]", new TreeSet<Property<?>>(((PropertiesChangedEvent) events.get(0)).getProperties()).toString());

		Set<Property<?>> mode = Collections.<Property<?>>singleton(d.getPropertyDefinition("Comp.Mode").createProperty("ON"));
		// A set-properties event addressed to comp updates the value directly.
		pm.receive(f.createSetPropertiesEvent("x", "comp", mode));
		assertEquals("ON", pm.getValue("Mode"));
		pm.receive(f.createPublishPropertiesEvent("x", "comp"));
		// Index 2 because the set above adds its own change event after the batched one; the
		// publication carries four properties.
		assertEquals(4, ((PropertiesValueEvent) events.get(2)).getProperties().size());
	}

	@Test
	public void olderSliceLeavesTheCurrentOnePending() {
		List<Event> events = new ArrayList<Event>();
		Comp comp = new Comp();
		comp.setName("comp");
		comp.setEventFactory(new DefaultEventFactory(new SequenceNumberGenerator("ct")));
		comp.setEventBus(events::add);
		// comp waits for the acquisitions of a and b before publishing for a slice.
		comp.setWaitForAcquisitions(new HashSet<String>(Arrays.asList("a", "b")));
		TimeEvent current = new DefaultTimeEvent("ct", 2, 2000L, "sync");
		comp.processAcquisitionOver(current, "a");
		// b ends an older slice, number 1 at 1000, which does not count for slice 2, so nothing is
		// published yet.
		comp.processAcquisitionOver(new DefaultTimeEvent("ct", 1, 1000L, "sync"), "b");
		assertTrue(events.isEmpty());
		comp.processAcquisitionOver(current, "b");
		// Once both a and b have finished slice 2, exactly one event goes out.
		assertEquals(1, events.size());
	}

	@Test
	public void longerArrayFiresEveryChangedElement() {
		List<String> changes = new ArrayList<String>();
		Comp comp = new Comp();
		comp.addPropertyChangeListener(e -> changes.add(e.getOldValue() + ">" + e.getNewValue()));
		// From one element to three: the unchanged index 0 fires nothing, and indices 1 and 2 fire
		// with null old values since the old array had none there.
		comp.firePropertyChange("gains", new Integer[] { 1 }, new Integer[] { 1, 2, 3 });
		assertEquals(Arrays.asList("null>2", "null>3"), changes);
	}

	/**
	 * Each of the next four classes breaks one rule of the analysis: an unknown definition, a
	 * field type that does not fit its definition, a getter for Gains that returns no array, and a
	 * method parameter with no converter.
	 */
	static class UnknownDefinition extends AbstractComponent {
		@ComponentProperty(definition = "Comp.None")
		int mX;
	}

	static class WrongType extends AbstractComponent {
		@ComponentProperty(definition = "Comp.Speed")
		String mX;
	}

	static class NotAnArray extends AbstractComponent {
		@ComponentPropertyGetter(definition = "Comp.Gains")
		int getGains() {
			return 0;
		}
	}

	static class NoConverter extends AbstractComponent {
		@ComponentMethod
		void take(Object pValue) {
		}
	}

	@Test
	public void analysisRejectsInvalidInterfaces() {
		PropertyDefinitionDictionary d = ContainerTest.load().getBean(PropertyDefinitionDictionary.class);
		for (Class<?> c : new Class<?>[] { UnknownDefinition.class, WrongType.class, NotAnArray.class, NoConverter.class })
			try {
				ComponentInterfaceMap.interfaceOf(AbstractComponent.class, c, d);
				fail(c.getSimpleName());
			} catch (ComponentAnalyzeException | IllegalArgumentException e) {
				// NoConverter alone fails with IllegalArgumentException; the other three fail with
				// ComponentAnalyzeException.
				assertEquals(c != NoConverter.class, e instanceof ComponentAnalyzeException);
			}
	}
}
