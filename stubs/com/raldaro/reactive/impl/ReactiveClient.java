/* Stand-in for the telemetry client library, which no registry serves: it transmits each event
 * as one line appended to PATH_APPDATA_DATA/transmitted.log. */
package com.raldaro.reactive.impl;

import com.raldaro.reactive.api.EventType;
import com.raldaro.reactive.api.ISubProductReactiveClient;
import com.raldaro.reactive.api.IValues;
import com.raldaro.reactive.api.QueueState;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class ReactiveClient implements ISubProductReactiveClient {
	public static final Path PATH_APPDATA = Paths.get(System.getProperty("user.home"), ".ReactiveTelemetry");
	public static final Path PATH_APPDATA_DATA = PATH_APPDATA.resolve("Data");
	public static final Path TRANSMITTED = PATH_APPDATA_DATA.resolve("transmitted.log");

	private final UUID productId;
	private final UUID subProductId;
	private final String applicationVersion;
	private final String userId;
	private final List<String> held = new ArrayList<String>();
	private String tier;
	private boolean optedIn;
	private QueueState queueState = QueueState.Offline;

	ReactiveClient(UUID productId, UUID subProductId, String applicationVersion, String tier) {
		this.productId = productId;
		this.subProductId = subProductId;
		this.applicationVersion = applicationVersion;
		this.tier = tier;
		this.userId = readUserId();
	}

	private static String readUserId() {
		Path path = PATH_APPDATA_DATA.resolve("userid.dat");
		try {
			if (Files.exists(path)) {
				return new String(Files.readAllBytes(path), StandardCharsets.UTF_8).trim();
			}
			String userId = UUID.randomUUID().toString();
			Files.createDirectories(PATH_APPDATA_DATA);
			Files.write(path, userId.getBytes(StandardCharsets.UTF_8));
			return userId;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Queues an event when opted in, transmitting it at once while online.
	 * @return the event's id, or null when it was not accepted
	 */
	private synchronized UUID queue(String kind, String name, String value, Map<String, String> values, UUID relatedId) {
		if (!optedIn) {
			return null;
		}
		UUID id = UUID.randomUUID();
		String line = "id=" + id + "\ttime=" + System.currentTimeMillis() + "\tkind=" + kind + "\tname=" + name
				+ "\tvalue=" + value + "\tvalues=" + (values == null ? "{}" : new TreeMap<String, String>(values))
				+ "\trelated=" + relatedId + "\tproduct=" + productId + "\tsubProduct=" + subProductId
				+ "\tversion=" + applicationVersion + "\ttier=" + tier + "\tuser=" + userId;
		held.add(line);
		if (queueState == QueueState.Online) {
			transmitHeld();
		}
		return id;
	}

	private void transmitHeld() {
		try {
			Files.createDirectories(PATH_APPDATA_DATA);
			Files.write(TRANSMITTED, held, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			held.clear();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public UUID appStartEvent() {
		return queue("AppStart", null, null, null, null);
	}

	public void appStopEvent(UUID appStartEventId) {
		queue("AppStop", null, null, null, appStartEventId);
	}

	public void customSystemProfileEvent(String name, Map<String, String> values) {
		queue("CustomSystemProfile", name, null, values, null);
	}

	public void systemProfileEvent() {
		Values values = new Values();
		values.add("OS.Name", System.getProperty("os.name"));
		values.add("OS.Version", System.getProperty("os.version"));
		values.add("OS.Architecture", System.getProperty("os.arch"));
		values.add("Java.Version", System.getProperty("java.version"));
		values.add("ProcessorCount", Runtime.getRuntime().availableProcessors());
		queue("SystemProfile", null, null, values, null);
	}

	public void featureCustomEvent(String name) {
		featureCustomEvent(name, null);
	}

	public void featureCustomEvent(String name, IValues values) {
		queue("Feature", name, null, values, null);
	}

	public UUID featureEnterEvent(String name, IValues values) {
		return queue("FeatureEnter", name, null, values, null);
	}

	public void featureExitEvent(UUID featureEnterEventId, String name, IValues values) {
		queue("FeatureExit", name, null, values, featureEnterEventId);
	}

	public void featureClickStreamEvent(String header, IValues values) {
		queue("ClickStream", header, null, values, null);
	}

	public void licenseEvent(IValues values) {
		queue("License", null, null, values, null);
	}

	public void targetSystemProfileEvent(String typeName, String name, String version) {
		targetSystemProfileEvent(typeName, name, version, new Values());
	}

	public void targetSystemProfileEvent(String typeName, String name, String version, IValues values) {
		Map<String, String> pairs = new TreeMap<String, String>(values);
		pairs.put("SystemTypeName", typeName);
		pairs.put("SystemName", name);
		pairs.put("SystemVersion", version);
		queue("TargetSystemProfile", name, null, pairs, null);
	}

	public void sendEvent(EventType type, String name, String value) {
		sendEvent(type, name, value, null);
	}

	public void sendEvent(EventType type, String name, String value, IValues values) {
		queue(type.name(), name, value, values, null);
	}

	public synchronized void setOptInState(boolean optedIn) {
		this.optedIn = optedIn;
	}

	public synchronized boolean getOptInState() {
		return optedIn;
	}

	public synchronized void setTier(String tier) {
		this.tier = tier;
	}

	public synchronized void activateTransmitQueue() {
		queueState = QueueState.Online;
		transmitHeld();
	}

	public synchronized void deactivateTransmitQueue(boolean transmitHeld) {
		if (transmitHeld) {
			transmitHeld();
		}
		held.clear();
		queueState = QueueState.Offline;
	}

	public synchronized QueueState getQueueState() {
		return queueState;
	}
}
