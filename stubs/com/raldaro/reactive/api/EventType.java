/* Stand-in for the telemetry client library, which no registry serves. */
package com.raldaro.reactive.api;

/**
 * Kinds of event sent through sendEvent.
 */
public enum EventType {
	Exception, Performance
}
