/*
 * Tests the container lifecycle using manually stepped event queues and timers. load() builds
 * container.xml as a launcher would, while container() wires a ContainerImpl by hand around a
 * given service list and borrows only property definitions from the loaded beans. The tests check
 * that a proxy mirrors state and alive time, that a failed start rolls back, that stop runs in
 * reverse order, and that a watchdog stops the container when a queue stalls.
 */
package com.syvetia.icomp.core.container;

import static org.junit.Assert.*;

import com.syvetia.icomp.core.container.Container.State;
import com.syvetia.icomp.core.event.DefaultEventFactory;
import com.syvetia.icomp.core.event.EventBus;
import com.syvetia.icomp.core.event.EventFactory;
import com.syvetia.icomp.core.event.ManualActiveEventQueue;
import com.syvetia.icomp.core.event.SequenceNumberGenerator;
import com.syvetia.icomp.core.property.PropertyDefinitionDictionary;
import com.syvetia.icomp.core.service.NullService;
import com.syvetia.icomp.core.service.Service;
import com.syvetia.icomp.core.service.ServiceListener;
import com.syvetia.icomp.core.timer.ManualTimerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;

public class ContainerTest {

	/** Builds the beans of container.xml as a launcher does. */
	public static DefaultListableBeanFactory load() {
		DefaultListableBeanFactory bf = new DefaultListableBeanFactory();
		new XmlBeanDefinitionReader(bf).loadBeanDefinitions(new ClassPathResource("com/syvetia/icomp/core/container/container.xml"));
		// Post-processors must run before preInstantiateSingletons so every bean is created from
		// the definitions as they changed them.
		for (BeanFactoryPostProcessor p : bf.getBeansOfType(BeanFactoryPostProcessor.class).values())
			p.postProcessBeanFactory(bf);
		bf.preInstantiateSingletons();
		return bf;
	}

	/** Processes the queued events of all components until every queue is empty. */
	public static void pump(DefaultListableBeanFactory pBeans) {
		Collection<ManualActiveEventQueue> queues = pBeans.getBeansOfType(ManualActiveEventQueue.class).values();
		for (boolean busy = true; busy;) {
			busy = false;
			for (ManualActiveEventQueue q : queues)
				busy |= q.processUntilEmpty() > 0;
		}
	}

	@Test
	public void containerRunsItsServicesAndIsMirrored() {
		DefaultListableBeanFactory bf = load();
		ContainerImpl ct = bf.getBean(ContainerImpl.class);
		ContainerProxy proxy = bf.getBean(ContainerProxy.class);
		Collection<ManualActiveEventQueue> queues = bf.getBeansOfType(ManualActiveEventQueue.class).values();
		ct.start();
		try {
			assertTrue(ct.isStarted());
			assertEquals(State.STARTED, proxy.getState());
			for (ManualActiveEventQueue q : queues)
				assertTrue(q.isStarted());
			// Expiring the alive timer is expected to update the container's alive time, and the
			// proxy must report the same non-zero value.
			bf.getBean(ManualTimerFactory.class).expire("Container-Alive-Timer");
			assertEquals(ct.getAliveTime(), proxy.getAliveTime());
			assertTrue(proxy.getAliveTime().getTime() > 0);
			// The stop request addressed to ct is expected to have stopped the container by the
			// time publish returns.
			bf.getBean(EventBus.class).publish(bf.getBean(EventFactory.class).createRequestEvent("x", "ct", "stop"));
			assertFalse(ct.isStarted());
		} finally {
			// Stopping in finally shuts the container down even if an assertion fails; join then
			// waits for it before the proxy's final state is checked.
			ct.stop();
		}
		ct.join();
		assertEquals(State.STOPPED, proxy.getState());
		for (ManualActiveEventQueue q : queues)
			assertFalse(q.isStarted());
	}

	/**
	 * A full bean load is done only to obtain the property definitions. The event bus is an empty
	 * lambda, so events the container publishes go nowhere.
	 */
	private static ContainerImpl container(List<Service> pServices) {
		PropertyDefinitionDictionary d = load().getBean(PropertyDefinitionDictionary.class);
		ContainerImpl ct = new ContainerImpl();
		ct.setName("ct");
		ct.setServices(pServices);
		// A no-op receiver keeps these tests free of the routing wired in container.xml.
		ct.setEventBus(e -> {
		});
		ct.setEventFactory(new DefaultEventFactory(new SequenceNumberGenerator("ct")));
		ct.setDefState(d.getPropertyDefinition("Container.State"));
		ct.setDefAliveTime(d.getPropertyDefinition("Container.AliveTime"));
		return ct;
	}

	@Test
	public void startIsAllOrNothingAndStopIsReversed() {
		final List<String> log = new ArrayList<String>();
		ServiceListener l = new ServiceListener() {
			@Override
			public void serviceStarted(Service pService) {
				log.add("+" + pService.getName());
			}

			@Override
			public void serviceStopped(Service pService) {
				log.add("-" + pService.getName());
			}
		};
		Service bad = new NullService("bad") {
			@Override
			protected void doStart() {
				throw new IllegalStateException("bad");
			}
		};
		List<Service> services = new ArrayList<Service>(Arrays.asList(new NullService("a"), new NullService("b"), bad));
		for (Service s : services)
			s.addServiceListener(l);
		ContainerImpl ct = container(services);
		// bad throws in doStart after a and b have started. The container is expected to stop
		// those two in reverse order and stay STOPPED, giving +a +b -b -a with no entry for bad.
		ct.start();
		assertFalse(ct.isStarted());
		assertEquals(State.STOPPED, ct.getState());
		assertEquals(Arrays.asList("+a", "+b", "-b", "-a"), log);

		services.remove(bad);
		log.clear();
		ct.start();
		assertEquals(State.STARTED, ct.getState());
		ct.stop();
		assertEquals(State.STOPPED, ct.getState());
		// After bad is removed, start and stop are expected to succeed, and stop again runs b
		// before a.
		assertEquals(Arrays.asList("+a", "+b", "-b", "-a"), log);
	}

	@Test
	public void watchdogStopsTheContainerWhenAQueueStalls() {
		ManualActiveEventQueue q = new ManualActiveEventQueue();
		q.setName("q");
		// Nothing ever processes this queue, so it cannot answer the watchdog; that is the stall
		// the test provokes.
		q.setEventReceiver(e -> {
		});
		List<Service> services = new ArrayList<Service>(Arrays.asList(q));
		WatchdogService dog = new WatchdogService();
		dog.setName("dog");
		dog.setServices(services);
		dog.setWatchdogPeriod(20);
		final List<String> reports = new ArrayList<String>();
		dog.setExceptionHandler((pSource, pFormat, pEx, pArgs) -> reports.add(String.format(pFormat, pArgs)));
		ContainerImpl ct = container(services);
		ct.setWatchdogService(dog);
		ct.start();
		assertTrue(ct.isStarted());
		// Waits up to 5000 for the watchdog to stop the container by itself. The handler lambda
		// formats each report, and exactly one report is expected.
		ct.join(5000);
		assertEquals(State.STOPPED, ct.getState());
		assertFalse(q.isStarted());
		assertEquals(Arrays.asList("ActiveEventQueue q did not process watchdog of WatchdogService dog. Stopping."), reports);
	}
}
