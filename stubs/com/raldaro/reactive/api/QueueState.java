/* Stand-in for the telemetry client library, which no registry serves. */
package com.raldaro.reactive.api;

/**
 * Whether the transmit queue sends events as they come or holds them.
 */
public enum QueueState {
	Online, Offline
}
