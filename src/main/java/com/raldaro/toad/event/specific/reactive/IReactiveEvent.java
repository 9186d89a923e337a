package com.raldaro.toad.event.specific.reactive;

import com.raldaro.toad.event.IEvent;

import java.util.Map;

/**
 * A usage-data event to be reported through the telemetry client.
 */
public interface IReactiveEvent extends IEvent {

	ReactiveEventType getEventType();

	String getEventText();

	/**
	 * Names and values of the event's extra data.
	 */
	Map<String, Object> getOptionalValues();

	/**
	 * @return the id of the component whose feature enter and exit events are paired, or null
	 */
	Object getComponentUniqueId();
}
