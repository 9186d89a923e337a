/*
 * Drives ReactiveService end to end through EventBroker and EntitlementService, reading the lines
 * ReactiveClient appends to its transmitted log. One service and one log serve the whole JVM, so
 * each test notes the line count first and looks only past it. Order fixes the sequence because
 * the first test starts the plug-in, whose subscriptions and stored flags the later tests use;
 * tests 7 and 8 run EclipseHostExample in child JVMs with homes of their own.
 */
package com.raldaro.toad.reactive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldaro.reactive.impl.ReactiveClient;
import com.raldaro.reactive.impl.Values;
import com.raldaro.toad.core.license.Entitlement;
import com.raldaro.toad.core.license.EntitlementPlatform;
import com.raldaro.toad.core.license.EntitlementService;
import com.raldaro.toad.core.license.EntitlementType;
import com.raldaro.toad.core.license.IEntitlement;
import com.raldaro.toad.event.broker.EventBroker;
import com.raldaro.toad.event.specific.ToadextInitializedEvent;
import com.raldaro.toad.event.specific.reactive.ReactiveEvent;
import com.raldaro.toad.event.specific.reactive.ReactiveEventType;
import com.raldaro.toad.prefs.UsageDataPreferences;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.launch.Framework;

/**
 * ReactiveService is one per JVM: its tests run in order, the start first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReactiveServiceTest {
	static {
		// Runs before the field below, so user.home is target/home-service before ReactiveClient's
		// paths and the preference store are first set.
		Transmitted.useNewHome("service");
	}

	/**
	 * Taken at class init, before the service exists, as the upper bound for the reported start
	 * time.
	 */
	private static final long BEFORE_SERVICE = System.currentTimeMillis();

	@Test
	@Order(1)
	void startQueuesTheInitializationEventsOnce() throws Exception {
		// The framework stops at once, yet the subscriptions made on EventBroker remain, so later
		// tests still reach the service.
		Framework framework = EclipseHostExample.startFramework();
		new ReactivePlugin().start(framework.getBundleContext());
		framework.stop();

		Transmitted.await(0, "kind=AppStart");
		// The four init events are AppStart, a CustomSystemProfile with a null BundleVersion, the
		// SystemProfile and a CustomSystemProfile carrying DPI.
		Transmitted.await(0, "kind=CustomSystemProfile", "{BundleVersion=null}");
		Transmitted.await(0, "kind=SystemProfile", "OS.Name=");
		Transmitted.await(0, "kind=CustomSystemProfile", "{DPI=");
		assertTrue(UsageDataPreferences.getInstance().isSystemProfileEventSent());
		// Called again with systemProfileEventSent stored, it adds no line, so the count stays at
		// four.
		ReactiveService.getInstance().queueInitializationEvents();
		assertEquals(4, Transmitted.lines().size());
	}

	@Test
	@Order(2)
	void eachReactiveEventReachesTheClientAsItsOwnKind() throws Exception {
		// Each type must reach the client as its own kind, CUSTOM as Feature and ERROR as
		// Exception.
		int from = Transmitted.lines().size();
		publish(ReactiveEventType.CLICK_STREAM, "Toolbar", "Button", "Run", null);
		publish(ReactiveEventType.CUSTOM, "Project Saved", "Objects", 3, null);
		publish(ReactiveEventType.ERROR, "java.sql.SQLException", "Code", "1045", null);
		publish(ReactiveEventType.FEATURE_ENTER, "Editor", "Tab", "1", "editor");
		publish(ReactiveEventType.FEATURE_EXIT, "Editor", "Tab", "2", "editor");
		publish(ReactiveEventType.LICENSE, "License", "Edition", "Free", null);
		Map<String, Object> target = EclipseHostExample.values("TargetSystemProfileEvent.SystemTypeName", "MySQL");
		target.put("TargetSystemProfileEvent.SystemName", "Server");
		target.put("TargetSystemProfileEvent.SystemVersion", "8.0");
		EventBroker.getInstance().publish(new ReactiveEvent(ReactiveEventType.TARGET_SYSTEM_PROFILE, "Connected", target, null));
		// Only the name key is given, so the missing type name and version are sent as null.
		publish(ReactiveEventType.TARGET_SYSTEM_PROFILE, "Partial", "TargetSystemProfileEvent.SystemName", "Other", null);

		Transmitted.await(from, "kind=ClickStream", "name=Toolbar", "{Button=Run}");
		Transmitted.await(from, "kind=Feature", "name=Project Saved", "{Objects=3}");
		Transmitted.await(from, "kind=Exception", "name=java.sql.SQLException", "{Code=1045}");
		String enter = Transmitted.await(from, "kind=FeatureEnter", "name=Editor", "{Tab=1}");
		// The exit's related field must hold the id of the enter published with the same component
		// id "editor".
		Transmitted.await(from, "kind=FeatureExit", "{Tab=2}", "related=" + Transmitted.field(enter, "id"));
		Transmitted.await(from, "kind=License", "{Edition=Free}");
		// The prefix is dropped and the client sorts keys in a TreeMap, which fixes the order
		// matched here.
		Transmitted.await(from, "kind=TargetSystemProfile", "{SystemName=Server, SystemTypeName=MySQL, SystemVersion=8.0}");
		Transmitted.await(from, "kind=TargetSystemProfile", "{SystemName=Other, SystemTypeName=null, SystemVersion=null}");
	}

	@Test
	@Order(3)
	void applicationStartReportsTheMillisecondsSinceTheServiceWasCreated() throws Exception {
		int from = Transmitted.lines().size();
		// The service was created in test 1, so after this 100 ms sleep the elapsed time is at
		// least 100.
		Thread.sleep(100);
		EventBroker.getInstance().publish(new ToadextInitializedEvent());
		String line = Transmitted.await(from, "kind=Performance", "name=Application.AppStartTime");
		long elapsed = Long.parseLong(Transmitted.field(line, "value"));
		// The service can't predate BEFORE_SERVICE: with 5000 ms since class init, elapsed may be
		// at most 5000.
		assertTrue(elapsed >= 100 && elapsed <= System.currentTimeMillis() - BEFORE_SERVICE, line);
	}

	@Test
	@Order(4)
	void replacingAnEntitlementRecomputesTheTierAndParticipationAndAFreeLicenceMaySend() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		// updateEntitlement tells observers on this thread, so the count is final once it returns.
		EntitlementService.getInstance().updateEntitlement(EntitlementPlatform.MYSQL, new IEntitlement() {
			public boolean isNotExpiredNotCorruptedNotFree() {
				asked.incrementAndGet();
				return false;
			}

			public EntitlementType getType() {
				return EntitlementType.FREE;
			}
		});
		// Once for the tier, once for the participation rule.
		assertEquals(2, asked.get());

		// A COMMERCIAL entitlement dated at the epoch has expired, so PostgreSQL still counts as
		// Free in the tier.
		EntitlementService.getInstance().updateEntitlement(EntitlementPlatform.POSTGRESQL, new Entitlement(EntitlementType.COMMERCIAL, new Date(0)));
		int from = Transmitted.lines().size();
		ReactiveService.getInstance().queueFeatureEvent("After Update", new Values());
		// The tier names each platform, here "Free MySQL, Free PostgreSQL".
		Transmitted.await(from, "name=After Update", "tier=Free MySQL, Free PostgreSQL");
		// With no commercial licence in force, sending is allowed whether or not the user opted
		// in.
		for (boolean optedIn : new boolean[] { false, true }) {
			UsageDataPreferences.getInstance().setOptedInStatus(optedIn);
			assertTrue(ReactiveService.getInstance().isSendingUsageDataAllowed());
		}
	}

	@Test
	@Order(5)
	void onlyAnEnvInfoFlagOfTrueSendsTheSystemProfileAfterAnError() throws Exception {
		int from = Transmitted.lines().size();
		// Only the exact string "true" under ExceptionSendEnvInfo or
		// UnexpectedTermination.SendEnvInfo adds a SystemProfile; a missing key or "yes" does not.
		publish(ReactiveEventType.ERROR, "NoFlag", "Code", "1", null);
		publish(ReactiveEventType.ERROR, "NotTrue", "ExceptionSendEnvInfo", "yes", null);
		publish(ReactiveEventType.ERROR, "Flagged", "ExceptionSendEnvInfo", "true", null);
		publish(ReactiveEventType.ERROR, "Terminated", "UnexpectedTermination.SendEnvInfo", "true", null);
		publish(ReactiveEventType.CUSTOM, "Done", "Code", "1", null);
		Transmitted.await(from, "name=Done");
		// In transmit order: an Exception for each error, a SystemProfile after each of the two
		// flagged ones, then the Done feature.
		assertEquals(Arrays.asList("Exception", "Exception", "Exception", "SystemProfile", "Exception", "SystemProfile", "Feature"),
				Transmitted.kinds(from));
	}

	@Test
	@Order(6)
	void aFeatureExitIsSentOnlyForARecordedEnter() throws Exception {
		int from = Transmitted.lines().size();
		// An enter with a null component id is still sent, but leaves nothing for an exit to pair
		// with.
		publish(ReactiveEventType.FEATURE_ENTER, "No Id", "Tab", "1", null);
		publish(ReactiveEventType.FEATURE_EXIT, "No Id", "Tab", "1", null);
		publish(ReactiveEventType.FEATURE_EXIT, "Never Entered", "Tab", "1", "never");
		// "editor" was entered and exited in test 2, so no recorded enter remains and this exit is
		// dropped like the two before it.
		publish(ReactiveEventType.FEATURE_EXIT, "Editor", "Tab", "3", "editor");
		publish(ReactiveEventType.CUSTOM, "Done", "Code", "1", null);
		Transmitted.await(from, "name=Done");
		// Only the enter and the Done feature reach the client.
		assertEquals(Arrays.asList("FeatureEnter", "Feature"), Transmitted.kinds(from));
	}

	@Test
	@Order(7)
	void atExitTheAppStopCarriesTheAppStartsId() throws Exception {
		File home = runHost("host");
		// TRANSMITTED is absolute under this JVM's user.home; relativizing it and resolving
		// against the child's home gives the child's log, .ReactiveTelemetry/Data/transmitted.log.
		List<String> lines = Files.readAllLines(home.toPath()
				.resolve(Paths.get(System.getProperty("user.home")).relativize(ReactiveClient.TRANSMITTED)));
		// AppStop is the last line, written by the shutdown hook as the child JVM exits.
		String stop = lines.get(lines.size() - 1);
		assertEquals("AppStop", Transmitted.field(stop, "kind"));
		// The first line of a fresh home is AppStart, whose id the stop must carry in related.
		assertEquals(Transmitted.field(lines.get(0), "id"), Transmitted.field(stop, "related"));
	}

	@Test
	@Order(8)
	void withoutAClientTheHostStillStartsAndPublishes() throws Exception {
		// A file where the client's folder goes, so the client can't be created.
		FileUtils.touch(new File(System.getProperty("user.home"), "blocked/.ReactiveTelemetry"));
		// The child must still exit with 0 and log no NullPointerException without a client.
		File home = runHost("blocked");
		assertFalse(FileUtils.readFileToString(new File(home + ".log"), "UTF-8").contains("NullPointerException"));
	}

	/**
	 * Runs EclipseHostExample in a new JVM on this class path with stderr merged into <home>.log;
	 * fails after 60 s or on a non-zero exit.
	 */
	private static File runHost(String name) throws Exception {
		File home = new File(System.getProperty("user.home"), name);
		Process host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-cp", System.getProperty("java.class.path"), EclipseHostExample.class.getName())
				.redirectErrorStream(true).redirectOutput(new File(home + ".log")).start();
		assertTrue(host.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, host.exitValue());
		return home;
	}

	/**
	 * Wraps one name/value pair in a ReactiveEvent and hands it to the broker.
	 */
	private static void publish(ReactiveEventType type, String text, String name, Object value, Object componentId) {
		EventBroker.getInstance().publish(new ReactiveEvent(type, text, EclipseHostExample.values(name, value), componentId));
	}
}
