/* Stand-in for the telemetry client library, which no registry serves. */
package com.raldaro.reactive.impl;

import com.raldaro.reactive.api.IValues;

import java.util.HashMap;
import java.util.Map;

/**
 * Optional name/value pairs of an event, each value kept as a string.
 */
public class Values extends HashMap<String, String> implements IValues {
	private static final long serialVersionUID = 1L;

	public Values() {
	}

	public Values(Map<String, ?> values) {
		for (Map.Entry<String, ?> entry : values.entrySet()) {
			add(entry.getKey(), entry.getValue());
		}
	}

	public void add(String name, Object value) {
		put(name, String.valueOf(value));
	}
}
