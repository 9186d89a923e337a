/* Stand-in for the telemetry client library, which no registry serves. */
package com.raldaro.reactive.api;

import java.util.Map;

/**
 * Optional name/value pairs of an event.
 */
public interface IValues extends Map<String, String> {
}
