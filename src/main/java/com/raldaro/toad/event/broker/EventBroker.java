/*
 * Routes each published event to the dispatchers subscribed to its exact runtime class, so a
 * subscription to an interface such as IReactiveEvent receives nothing. Subscribe and the lookup
 * in publish share the lock, but dispatching happens outside it on the copy-on-write list.
 */
package com.raldaro.toad.event.broker;

import com.raldaro.toad.event.IEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each published event to the dispatchers subscribed to its class.
 */
public class EventBroker {
	private static final EventBroker INSTANCE = new EventBroker();

	private final Map<Class<?>, List<AsynchronousDispatcher>> subscriptions = new HashMap<Class<?>, List<AsynchronousDispatcher>>();

	public static EventBroker getInstance() {
		return INSTANCE;
	}

	public synchronized void subscribe(Class<? extends IEvent> eventClass, AsynchronousDispatcher dispatcher) {
		List<AsynchronousDispatcher> dispatchers = subscriptions.get(eventClass);
		// The first subscription for a class creates its list and later ones append, so a
		// dispatcher subscribed twice gets each event twice.
		if (dispatchers == null) {
			dispatchers = new CopyOnWriteArrayList<AsynchronousDispatcher>();
			subscriptions.put(eventClass, dispatchers);
		}
		dispatchers.add(dispatcher);
	}

	public void publish(IEvent event) {
		List<AsynchronousDispatcher> dispatchers;
		synchronized (this) {
			// Looked up by event.getClass(): a ReactiveEvent reaches only dispatchers subscribed
			// to ReactiveEvent.class.
			dispatchers = subscriptions.get(event.getClass());
		}
		if (dispatchers != null) {
			for (AsynchronousDispatcher dispatcher : dispatchers) {
				dispatcher.dispatch(event);
			}
		}
	}
}
