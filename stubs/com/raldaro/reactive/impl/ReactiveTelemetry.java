/* Stand-in for the telemetry client library, which no registry serves. */
package com.raldaro.reactive.impl;

import com.raldaro.reactive.api.ISubProductReactiveClient;

import java.util.UUID;

public class ReactiveTelemetry {

	/**
	 * Creates the client of one sub-product; it starts opted out with its queue offline.
	 */
	public static ISubProductReactiveClient getClient(UUID productId, UUID subProductId, String applicationVersion, String tier) {
		return new ReactiveClient(productId, subProductId, applicationVersion, tier);
	}
}
