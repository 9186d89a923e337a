/*
 * Carries a usage-data event through EventBroker; it keeps the map it is given rather than a copy,
 * so later changes to the caller's map show through getOptionalValues.
 */
package com.raldaro.toad.event.specific.reactive;

import java.util.Map;

public class ReactiveEvent implements IReactiveEvent {
	private final ReactiveEventType eventType;
	private final String eventText;
	private final Map<String, Object> optionalValues;
	/**
	 * Null for events outside a feature pair; an enter and an exit given the same id, as "editor"
	 * in the tests, are paired.
	 */
	private final Object componentUniqueId;

	public ReactiveEvent(ReactiveEventType eventType, String eventText, Map<String, Object> optionalValues, Object componentUniqueId) {
		this.eventType = eventType;
		this.eventText = eventText;
		this.optionalValues = optionalValues;
		this.componentUniqueId = componentUniqueId;
	}

	public ReactiveEventType getEventType() {
		return eventType;
	}

	public String getEventText() {
		return eventText;
	}

	public Map<String, Object> getOptionalValues() {
		return optionalValues;
	}

	public Object getComponentUniqueId() {
		return componentUniqueId;
	}
}
