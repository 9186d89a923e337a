/*
 * Keeps three boolean usage-data flags in one java.util.prefs user node behind a single shared
 * instance. Each getter gives false while its key is absent, and each setter puts and flushes at
 * once, so the value is written to the backing store before the setter returns.
 */
package com.raldaro.toad.prefs;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Usage-data settings in the user's java.util.prefs store, which lies under user.home.
 */
public class UsageDataPreferences implements IUsageDataPreferences {
	private static final String SYSTEM_PROFILE_EVENT_SENT = "systemProfileEventSent";
	private static final String OPTED_IN = "optedIn";
	private static final String USER_ID_REGENERATED = "userIdRegenerated";
	private static final UsageDataPreferences INSTANCE = new UsageDataPreferences();

	/**
	 * Created with the singleton, so the node is fixed when this class first loads; the tests set
	 * user.home before that.
	 */
	private final Preferences preferences = Preferences.userRoot().node("com/raldaro/toad/usagedata");

	public static IUsageDataPreferences getInstance() {
		return INSTANCE;
	}

	public boolean isSystemProfileEventSent() {
		return preferences.getBoolean(SYSTEM_PROFILE_EVENT_SENT, false);
	}

	public void setSystemProfileEventSent(boolean sent) {
		store(SYSTEM_PROFILE_EVENT_SENT, sent);
	}

	public boolean getOptedInStatus() {
		return preferences.getBoolean(OPTED_IN, false);
	}

	public void setOptedInStatus(boolean optedIn) {
		store(OPTED_IN, optedIn);
	}

	public boolean isUserIdRegenerated() {
		return preferences.getBoolean(USER_ID_REGENERATED, false);
	}

	public void setUserIdRegenerated(boolean regenerated) {
		store(USER_ID_REGENERATED, regenerated);
	}

	private void store(String key, boolean value) {
		preferences.putBoolean(key, value);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			// A failed flush surfaces as an unchecked IllegalStateException, though the value
			// already put stays readable through this object.
			throw new IllegalStateException(e);
		}
	}
}
