/* Stand-in for the telemetry client library, which no registry serves. */
package com.raldaro.reactive.impl.utils;

public class SystemUtils {

	/**
	 * Whether this runs on macOS, from os.name as it is at the call.
	 */
	public static boolean isMacOs() {
		return System.getProperty("os.name").toLowerCase().startsWith("mac");
	}
}
