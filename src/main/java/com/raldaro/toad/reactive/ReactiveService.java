/*
 * Wraps one telemetry client in a lazily created singleton that queues usage, exception,
 * performance, license and clickstream events. Construction repairs old client files on macOS and
 * creates the client with an opt-in state derived from preferences and entitlements. It then
 * registers a shutdown hook and a license observer, and subscribes handlers for reactive and
 * initialization events. Every public queue method does nothing when the client could not be
 * created. Startup events are sent once through queueInitializationEvents, and the shutdown hook
 * pairs the stop event with the saved start event before the transmit queue is deactivated.
 */
package com.raldaro.toad.reactive;

import com.raldaro.reactive.api.EventType;
import com.raldaro.reactive.api.ISubProductReactiveClient;
import com.raldaro.reactive.api.IValues;
import com.raldaro.reactive.impl.ReactiveTelemetry;
import com.raldaro.reactive.impl.Values;
import com.raldaro.toad.configuration.ConfigurationRegistry;
import com.raldaro.toad.core.license.EntitlementPlatform;
import com.raldaro.toad.core.license.EntitlementService;
import com.raldaro.toad.core.license.EntitlementType;
import com.raldaro.toad.core.license.IEntitlement;
import com.raldaro.toad.core.license.LicenseUpdateObserver;
import com.raldaro.toad.event.broker.AsynchronousDispatcher;
import com.raldaro.toad.event.broker.EventBroker;
import com.raldaro.toad.event.specific.ToadextInitializedEvent;
import com.raldaro.toad.event.specific.reactive.ReactiveEvent;
import com.raldaro.toad.event.specific.reactive.builder.LicenseEventBuilder;
import com.raldaro.toad.prefs.UsageDataPreferences;
import com.raldaro.toad.reactive.handler.ApplicationStartEventHandler;
import com.raldaro.toad.reactive.handler.ReactiveEventHandler;
import com.raldaro.toad.util.BundleUtil;
import com.raldaro.toad.util.logging.Logger;

import java.awt.Toolkit;
import java.util.HashMap;
import java.util.UUID;

import org.eclipse.core.runtime.Platform;

/**
 * Singleton service responsible for sending reactive events.
 * */
public class ReactiveService {
    private static final Logger LOGGER = Logger.getLogger(ReactiveService.class);

    private final FinalizationHook finalizationHook = new FinalizationHook();
    /**
     * True when preferences do not yet record the system profile event as sent; read once in the
     * constructor, before queueInitializationEvents can set that preference.
     */
    private final boolean isFirstStart;

    private ISubProductReactiveClient reactiveClient;
    private UUID appStartEvent;
    private boolean initialEventsSent;

    private ReactiveService() {
        LOGGER.debug("Initialization");
        isFirstStart = !UsageDataPreferences.getInstance().isSystemProfileEventSent();
        // If initialization throws, reactiveClient stays null and the queue methods below do
        // nothing.
        initializeReactiveClient(isSendingUsageDataAllowed());
        // Both handlers run on asynchronous dispatchers and receive this instance; the start
        // handler also gets the construction time in milliseconds.
        EventBroker.getInstance().subscribe(ReactiveEvent.class, new AsynchronousDispatcher(new ReactiveEventHandler(this)));
        EventBroker.getInstance().subscribe(ToadextInitializedEvent.class,
                new AsynchronousDispatcher(new ApplicationStartEventHandler(this, System.currentTimeMillis())));
        LOGGER.debug("Init finished");
    }

    /**
     * Sending is refused only when the user has not opted in and the entitlement is a valid
     * commercial one; a user who has not opted in and lacks a valid commercial entitlement still
     * gets true.
     */
    boolean isSendingUsageDataAllowed() {
        if (!UsageDataPreferences.getInstance().getOptedInStatus() && EntitlementService.getInstance().isValidCommercial()) {
            return false;
        }

        return true;
    }

    public boolean isFirstStart() {
        return isFirstStart;
    }

    /**
     * Events that are queued once.
     * */
    public void queueInitializationEvents() {
        // The flag is set before any event is sent, so an exception from the sends still blocks a
        // repeat in this run; with a null client nothing is sent and the flag stays false.
        if (!initialEventsSent && reactiveClient != null) {
            initialEventsSent = true;
            // The returned id is kept so the shutdown hook can pair the stop event with this start
            // event.
            appStartEvent = reactiveClient.appStartEvent();
            sendBundleEvent();
            // The system profile goes out once across runs, because sendSystemProfileEvent records
            // it in preferences.
            if (!UsageDataPreferences.getInstance().isSystemProfileEventSent()) {
                sendSystemProfileEvent();
            }
        }
    }

    private void sendBundleEvent() {
        HashMap<String, String> bundleMap = new HashMap<String, String>();
        // Reports the version of this plugin's own bundle, looked up by PLUGIN_ID.
        bundleMap.put("BundleVersion", BundleUtil.getBundleVersion(Platform.getBundle(ReactivePlugin.PLUGIN_ID)));
        reactiveClient.customSystemProfileEvent("BundleVersion", bundleMap);
    }

    /**
     * Adds hook for send reactive events on termination of application.
     */
    private void addFinalizationHook() {
        Runtime.getRuntime().addShutdownHook(finalizationHook);
    }

    /**
     * Queue a specific event
     *
     * @param eventText The Feature Name/event that occurred. This is a descriptive string of the event. Example: "Project Saved", "Client Crashed, "Deploy Plan Created".
     * @param optionalValues Zero or more optional name/value pairs that could be provided.
     */
    public void queueFeatureEvent(String eventText, IValues optionalValues) {
        if (reactiveClient != null) {
            reactiveClient.featureCustomEvent(eventText, optionalValues);
        }
    }

    /**
     * Returns the id to pass to queueFeatureExitEvent, or null when no client exists.
     */
    public UUID queueFeatureEnterEvent(String eventText, IValues optionalValues) {
        return reactiveClient != null ? reactiveClient.featureEnterEvent(eventText, optionalValues) : null;
    }

    public void queueFeatureExitEvent(UUID uuid, String eventText, IValues optionalValues) {
        if (reactiveClient != null) {
            reactiveClient.featureExitEvent(uuid, eventText, optionalValues);
        }
    }

    /**
     * Re-evaluates the participation rule on a new thread; passing true makes an opt-out send a
     * disabled event before the transmit queue is deactivated.
     */
    public void updateParticipation() {
        if (reactiveClient != null) {
            new Thread(new UpdateParticipationRunnable(reactiveClient, isSendingUsageDataAllowed(), true)).start();
        }
    }

    /**
     * True only when a client exists and its opt-in state is set.
     */
    public boolean isReactiveSendingPermitted() {
        return reactiveClient != null && reactiveClient.getOptInState();
    }

    /**
     * Queue a system info event
     */
    private void sendSystemProfileEvent() {
        Values dpiValues = new Values();
        dpiValues.add("DPI", getDPI());

        // The preference is set after both events are queued, so an exception from either leaves
        // it unset and the profile is sent again on a later start.
        reactiveClient.systemProfileEvent();
        reactiveClient.customSystemProfileEvent("DPI", dpiValues);
        UsageDataPreferences.getInstance().setSystemProfileEventSent(true);
    }

    private int getDPI() {
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }

    /**
     * Initialize reactive client
     */
    private void initializeReactiveClient(boolean isParticipating) {
        // The repairer moves old files and erases the user id before createClient runs; any
        // exception in this block is logged and leaves reactiveClient null.
        try {
            ReactiveClientMacOSRepairer repairer = new ReactiveClientMacOSRepairer();
            repairer.moveOldDirectoryToNewDirectory();
            repairer.eraseInvalidUserId();
            
            reactiveClient = createClient(isParticipating);
            // Reached only when createClient returned, so the shutdown hook and the license
            // observer are registered only alongside a live client.
            addFinalizationHook();
            EntitlementService.getInstance().addUpdateLicenseObserver(new LicenseObserver());
        } catch(Exception e) {
            LOGGER.error("Cannot initialize Reactive client", e);
        }
    }

    private ISubProductReactiveClient createClient(boolean isParticipating) {
        String applicationVersion = ConfigurationRegistry.getApplicationVersion();
        // UUID.fromString throws IllegalArgumentException on a malformed id, which
        // initializeReactiveClient catches and logs.
        UUID reactiveProductGuid = UUID.fromString(ConfigurationRegistry.getProductId());
        UUID reactiveSubProductGuid = UUID.fromString(ConfigurationRegistry.getSubProductId());
        ISubProductReactiveClient client = ReactiveTelemetry.getClient(reactiveProductGuid, reactiveSubProductGuid, applicationVersion, getTier());
        // The opt-in state is set before the transmit queue is activated.
        client.setOptInState(isParticipating);
        client.activateTransmitQueue();

        return client;
    }

    /**
     * Fills TIER_PATTERN with the MySQL name first and the PostgreSQL name second; names A and B
     * give "A MySQL, B PostgreSQL".
     */
    private String getTier() {
        EntitlementType mySqlLicenseType = getLicenseType(EntitlementPlatform.MYSQL);
        EntitlementType pgLicenseType = getLicenseType(EntitlementPlatform.POSTGRESQL);

        return String.format(TIER_PATTERN, LicenseEventBuilder.ReactiveKeyType.getReactiveType(mySqlLicenseType).getName(),
                LicenseEventBuilder.ReactiveKeyType.getReactiveType(pgLicenseType).getName());
    }

    /**
     * When isNotExpiredNotCorruptedNotFree fails, FREE is returned instead of the license's own
     * type.
     */
    private EntitlementType getLicenseType(EntitlementPlatform licensePlatform) {
        IEntitlement license = EntitlementService.getInstance().getCurrentPackage().get(licensePlatform);
        return license.isNotExpiredNotCorruptedNotFree() ? license.getType() : EntitlementType.FREE;
    }

    /**
     * Registered only after the client exists, so reactiveClient is non-null here; a license
     * change updates the tier and reruns the participation rule, which depends on the commercial
     * entitlement.
     */
    private class LicenseObserver implements LicenseUpdateObserver {
        @Override
        public void licenseUpdated() {
            reactiveClient.setTier(getTier());
            updateParticipation();
        }
    }

    /**
     * Queue an exception
     * @param exceptionClassName Exception class name that occurred.
     * @param optionalValues Optional further information regarding the exception.
     * @param sendEnvInfo Whether to send environment information.
     */
    public void queueException(String exceptionClassName, IValues optionalValues, boolean sendEnvInfo) {
        if (reactiveClient == null) {
            return;
        }
        // Exceptions are sent with an empty value string; when sendEnvInfo is true a full system
        // profile event follows.
        reactiveClient.sendEvent(EventType.Exception, exceptionClassName, "", optionalValues);
        if (sendEnvInfo) {
            reactiveClient.systemProfileEvent();
        }
    }

    /**
     * Queue a performance event
     * @param featureIdentifier Feature identifier
     * @param value Performance value
     */
    public void queuePerformanceEvent(String featureIdentifier, String value) {
        if (reactiveClient != null) {
            reactiveClient.sendEvent(EventType.Performance, featureIdentifier, value);
        }
    }

    public void queueLicenseEvent(IValues optionalValues) {
        if (reactiveClient != null) {
            reactiveClient.licenseEvent(optionalValues);
        }
    }

    /*
     * Queue a clickstream event
     */
    public void queueClickStreamEvent(final String header, final IValues info) {
        if (reactiveClient != null) {
            reactiveClient.featureClickStreamEvent(header, info);
        }
    }
    
    public void queueTargetSystemProfileEvent(String targetSystemTypeName, String targetSystemName, String targetSystemVersion, IValues optionalValues)
    {
    	if (reactiveClient != null) {
    		reactiveClient.targetSystemProfileEvent(targetSystemTypeName, targetSystemName, targetSystemVersion, optionalValues);
    	}
    }
    
    public void queueTargetSystemProfileEvent(String targetSystemTypeName, String targetSystemName, String targetSystemVersion)
    {
    	if (reactiveClient != null) {
    		reactiveClient.targetSystemProfileEvent(targetSystemTypeName, targetSystemName, targetSystemVersion);
    	}
    }

    /**
     * Class is responsible related to events must be send on termination of application.
     *
     */
    private class FinalizationHook extends Thread {

        /**
         * Cleared at the start of the first pass, so the loop body runs once even if a call inside
         * it throws.
         */
        boolean active = true;

        protected FinalizationHook() {
            super();
        }

        @Override
        public void run() {
            while (active) {
                try {
                    // set hook to inactive so the loop runs only once
                    active = false;
                    // The stop event is queued first, then the transmit queue is deactivated.
                    queueFinalizationEvents();
                    finalizeReactiveClient();
                } catch (Exception e) {
                    LOGGER.error(e);
                }
            }
        }

        private void queueFinalizationEvents() {
            // Passes the id saved by queueInitializationEvents, which is null if those events were
            // never queued.
            reactiveClient.appStopEvent(appStartEvent);
        }

        private void finalizeReactiveClient() {
            if (reactiveClient != null) {
               reactiveClient.deactivateTransmitQueue(true);
            }
        }
    }

    /**
     * The JVM initializes LazyHolder, and so constructs the service, on the first getInstance
     * call; class initialization makes that construction happen once across threads.
     */
    private static final class LazyHolder {
        final static ReactiveService INSTANCE = new ReactiveService();
    }

    /**
     * Two placeholders: the MySQL tier name first, the PostgreSQL tier name second.
     */
    private static final String TIER_PATTERN = "%s MySQL, %s PostgreSQL";

    public static ReactiveService getInstance() {
        return LazyHolder.INSTANCE;
    }
}
