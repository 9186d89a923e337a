package com.raldaro.toad.event.broker;

import com.raldaro.toad.event.IEvent;

/**
 * Handles the events that a dispatcher hands it.
 */
public interface IEventVisitor {

	/**
	 * Called on the dispatcher's background thread, one event at a time, in dispatch order.
	 */
	void visit(IEvent event);
}
