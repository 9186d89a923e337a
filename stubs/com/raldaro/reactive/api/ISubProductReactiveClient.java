/* Stand-in for the telemetry client library, which no registry serves. */
package com.raldaro.reactive.api;

import java.util.Map;
import java.util.UUID;

/**
 * Telemetry client of one sub-product. An event is accepted only while opted in; the methods that
 * return an id return null for an event that was not accepted.
 */
public interface ISubProductReactiveClient {

	UUID appStartEvent();

	void appStopEvent(UUID appStartEventId);

	void customSystemProfileEvent(String name, Map<String, String> values);

	void systemProfileEvent();

	void featureCustomEvent(String name);

	void featureCustomEvent(String name, IValues values);

	UUID featureEnterEvent(String name, IValues values);

	void featureExitEvent(UUID featureEnterEventId, String name, IValues values);

	void featureClickStreamEvent(String header, IValues values);

	void licenseEvent(IValues values);

	void targetSystemProfileEvent(String typeName, String name, String version);

	void targetSystemProfileEvent(String typeName, String name, String version, IValues values);

	void sendEvent(EventType type, String name, String value);

	void sendEvent(EventType type, String name, String value, IValues values);

	void setOptInState(boolean optedIn);

	boolean getOptInState();

	void setTier(String tier);

	/**
	 * Goes online and transmits the events held so far.
	 */
	void activateTransmitQueue();

	/**
	 * Goes offline, after transmitting the events held so far when transmitHeld is true, else
	 * dropping them.
	 */
	void deactivateTransmitQueue(boolean transmitHeld);

	QueueState getQueueState();
}
