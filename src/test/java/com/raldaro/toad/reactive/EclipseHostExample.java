/*
 * Starts the plug-in in an embedded OSGi framework and pushes one event of each ReactiveEventType
 * through EventBroker, then stops the plug-in and the framework. ReactiveServiceTest runs it as a
 * child JVM with its own user.home, to read the AppStop written at exit and to check that startup
 * survives a client that can't be created.
 */
package com.raldaro.toad.reactive;

import com.raldaro.reactive.impl.ReactiveClient;
import com.raldaro.toad.event.broker.EventBroker;
import com.raldaro.toad.event.specific.ToadextInitializedEvent;
import com.raldaro.toad.event.specific.reactive.ReactiveEvent;
import com.raldaro.toad.event.specific.reactive.ReactiveEventType;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Plays the Eclipse host, which can't be assembled here: starts the plug-in with the BundleContext
 * of an embedded Equinox framework, publishes events as the rest of the application would, then
 * stops. The app stop event is sent by the plug-in's shutdown hook as this JVM exits.
 */
public class EclipseHostExample {

	public static void main(String[] args) throws Exception {
		Framework framework = startFramework();
		ReactivePlugin plugin = new ReactivePlugin();
		plugin.start(framework.getBundleContext());

		EventBroker broker = EventBroker.getInstance();
		broker.publish(new ToadextInitializedEvent());
		// Publish returns at once; each event is handed to a dispatcher's background thread, so
		// main can reach stop before every event is transmitted.
		broker.publish(new ReactiveEvent(ReactiveEventType.CUSTOM, "Project Saved", values("Objects", "3"), null));
		broker.publish(new ReactiveEvent(ReactiveEventType.CLICK_STREAM, "Main Toolbar", values("Button", "Run"), null));
		// The same component id "editor-1" on enter and exit pairs them, so the exit is sent
		// related to the enter's id.
		broker.publish(new ReactiveEvent(ReactiveEventType.FEATURE_ENTER, "Query Editor", values("Tab", "1"), "editor-1"));
		broker.publish(new ReactiveEvent(ReactiveEventType.FEATURE_EXIT, "Query Editor", values("Tab", "1"), "editor-1"));
		// An ExceptionSendEnvInfo of "true" also sends a SystemProfile after the Exception, as
		// ReactiveServiceTest checks.
		broker.publish(new ReactiveEvent(ReactiveEventType.ERROR, "java.sql.SQLException", values("ExceptionSendEnvInfo", "true"), null));
		broker.publish(new ReactiveEvent(ReactiveEventType.LICENSE, "License", values("Edition", "Free"), null));
		// Keys prefixed TargetSystemProfileEvent. give the type name, name and version; the prefix
		// is gone in the transmitted values.
		Map<String, Object> target = values("TargetSystemProfileEvent.SystemTypeName", "MySQL");
		target.put("TargetSystemProfileEvent.SystemName", "MySQL Community Server");
		target.put("TargetSystemProfileEvent.SystemVersion", "8.0.36");
		broker.publish(new ReactiveEvent(ReactiveEventType.TARGET_SYSTEM_PROFILE, "Connected", target, null));

		plugin.stop(framework.getBundleContext());
		framework.stop();
		// Waits at most 10000 ms for the framework to stop.
		framework.waitForStop(10000);
		// Prints the Path of the transmitted log, not its contents.
		System.out.println("Transmitted events: " + ReactiveClient.TRANSMITTED);
	}

	static Framework startFramework() throws Exception {
		Map<String, String> configuration = new HashMap<String, String>();
		configuration.put(Constants.FRAMEWORK_STORAGE, "target/equinox");
		// The storage under target/equinox is cleaned when this framework first initialises.
		configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// Takes the first FrameworkFactory that ServiceLoader finds on the class path; with none,
		// next() throws NoSuchElementException.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(configuration);
		framework.start();
		return framework;
	}

	/**
	 * A mutable one-entry map, so callers can add pairs, as main does for the target system
	 * profile.
	 */
	static Map<String, Object> values(String name, Object value) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(name, value);
		return values;
	}
}
