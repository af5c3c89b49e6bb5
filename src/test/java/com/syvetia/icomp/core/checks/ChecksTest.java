/*
 * Tests the check framework inside the container that ContainerTest.load builds, and
 * CheckManagerStub on its own. Level is a check bean that stores Speed from a proxied property
 * change and fails above 10; the first test activates it, raises Speed and follows a sync time
 * slice until the check has performed, then deactivates and resets it. The second publishes an
 * acquisition-over event on its own and watches the manager status go to ERROR until reset, and
 * the third builds checks from a map of group names and renames one.
 */
package com.syvetia.icomp.core.checks;

import static org.junit.Assert.*;

import com.syvetia.icomp.core.component.PropertyManager;
import com.syvetia.icomp.core.component.ProxyPropertyChange;
import com.syvetia.icomp.core.container.ContainerImpl;
import com.syvetia.icomp.core.container.ContainerTest;
import com.syvetia.icomp.core.event.DefaultEventFactory;
import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.EventBus;
import com.syvetia.icomp.core.event.EventFactory;
import com.syvetia.icomp.core.event.ManualActiveEventQueue;
import com.syvetia.icomp.core.event.PropertiesChangedEvent;
import com.syvetia.icomp.core.event.SequenceNumberGenerator;
import com.syvetia.icomp.core.property.PropertyChangeProvider;
import com.syvetia.icomp.core.property.PropertyDefinitionDictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public class ChecksTest {

	/** Fails while the speed it watches is above 10. */
	public static class Level extends AbstractInternalCheck {
		private double mSpeed;

		public void setSource(PropertyChangeProvider pSource) {
			// Subscribes this check to the source's property changes, which reach onSpeed through
			// its Speed annotation.
			addListenerIfNotNull(pSource);
		}

		@ProxyPropertyChange("Speed")
		private void onSpeed(double pSpeed) {
			// Only stores the value; the result is decided later in doPerform, when the check runs
			// for a time slice.
			mSpeed = pSpeed;
		}

		@Override
		protected void doPerform(long pTime) {
			// The comparison is strict: Speed 20.0 gives ERROR, while exactly 10 gives OK.
			setResult(mSpeed > 10 ? CheckResult.ERROR : CheckResult.OK);
		}

		@Override
		public void reset() {
			// Back to OK whatever the last speed was; the first test relies on this after
			// resetChecks.
			setResult(CheckResult.OK);
		}
	}

	@Test
	public void checksRunOncePerTimeSliceAndTheProxyDrivesThem() {
		DefaultListableBeanFactory bf = ContainerTest.load();
		ContainerImpl ct = bf.getBean(ContainerImpl.class);
		CheckManagerProxy proxy = bf.getBean(CheckManagerProxy.class);
		ct.start();
		try {
			ContainerTest.pump(bf);
			// The container holds one check, level.
			assertEquals(1, proxy.getCheckNumber());
			Check level = proxy.getCheck("level");
			assertEquals("g", level.getGroup());
			assertFalse(level.isActive());
			// Activates group g with level among its checks; isActive is read only after the next
			// pump.
			proxy.activateChecks("g", level);
			// 20.0 is above 10, so level reports ERROR once it performs.
			bf.getBean(PropertyManager.class).setValue("Speed", 20.0);
			ContainerTest.pump(bf);
			assertTrue(level.isActive());

			// The checks queue is processed by hand here, apart from pump, to observe the state
			// between the slice and comp's acquisition.
			bf.getBean(EventBus.class).publish(bf.getBean(EventFactory.class).createTimeEvent("sync"));
			((ManualActiveEventQueue) bf.getBean("checksQueue")).processUntilEmpty();
			// the acquisition of "comp" is not over yet
			assertEquals(CheckResult.OK, bf.getBean(DefaultCheckManager.class).getCheck("level").getResult());
			// After this pump level has performed with Speed 20.0.
			ContainerTest.pump(bf);
			assertEquals(CheckResult.ERROR, level.getResult());

			// Activating g with no checks leaves level inactive, and resetChecks sets its result
			// back to OK through reset.
			proxy.activateChecks("g");
			proxy.resetChecks(level);
			ContainerTest.pump(bf);
			assertFalse(level.isActive());
			assertEquals(CheckResult.OK, level.getResult());
		} finally {
			// stop in finally, so a failed assertion does not leave the container running.
			ct.stop();
		}
	}

	@Test
	public void strayAcquisitionSetsTheManagerStatus() {
		DefaultListableBeanFactory bf = ContainerTest.load();
		ContainerImpl ct = bf.getBean(ContainerImpl.class);
		CheckManagerProxy proxy = bf.getBean(CheckManagerProxy.class);
		final List<Object> status = new ArrayList<Object>();
		// Collects only manager status changes, in order.
		proxy.addPropertyChangeListener(e -> {
			if (e.getPropertyName().equals(CheckManager.MANAGER_STATUS_PROPERTY))
				status.add(e.getNewValue());
		});
		EventFactory f = bf.getBean(EventFactory.class);
		ct.start();
		try {
			ContainerTest.pump(bf);
			// An acquisition-over event for comp tied to a new sync slice, published straight to
			// the bus.
			bf.getBean(EventBus.class).publish(f.createAcquisitionOverEvent("comp", f.createTimeEvent("sync")));
			ContainerTest.pump(bf);
			assertEquals(CheckResult.ERROR, proxy.getManagerStatus());
			// Reset brings the status back to OK, recorded as the second change.
			proxy.reset();
			ContainerTest.pump(bf);
			assertEquals(Arrays.asList(CheckResult.ERROR, CheckResult.OK), status);
		} finally {
			ct.stop();
		}
	}

	@Test
	public void stubMakesChecksOfItsMap() {
		PropertyDefinitionDictionary d = ContainerTest.load().getBean(PropertyDefinitionDictionary.class);
		List<Event> events = new ArrayList<Event>();
		CheckManagerStub stub = new CheckManagerStub();
		stub.setName("stub");
		// A method reference stands in for the bus, so the last published event can be inspected
		// without a container.
		stub.setEventBus(events::add);
		stub.setEventFactory(new DefaultEventFactory(new SequenceNumberGenerator("ct")));
		stub.setPropertyDefinitionDictionary(d);
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		map.put("g", Arrays.asList("a", "b"));
		map.put("h", Arrays.asList("c"));
		stub.setCheckMap(map);
		// The assertions below follow this call, which builds the checks from the map.
		stub.componentInitialized();
		assertEquals(3, stub.getCheckNumber());
		// Indices start at 1 in map order, which the LinkedHashMap keeps: a is 1, b is 2, c is 3;
		// so setCheckName(1, "z") below renames a, the first element of getChecks().
		assertEquals(3, stub.indexOfCheck("c"));
		assertEquals(2, stub.getChecks("g").size());
		stub.setCheckName(1, "z");
		assertNull(stub.getCheck("a"));
		assertSame(stub.getChecks().get(0), stub.getCheck("z"));
		// The rename is published as one property change with index 1 and the new name.
		assertEquals("[Property(id=CheckManager.CheckName,index=1,value=z)]",
			((PropertiesChangedEvent) events.get(events.size() - 1)).getProperties().toString());
		try {
			// A name repeated within one group is refused as soon as the map is set.
			new CheckManagerStub().setCheckMap(Collections.singletonMap("g", Arrays.asList("a", "a")));
			fail("two checks named a");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}
}
