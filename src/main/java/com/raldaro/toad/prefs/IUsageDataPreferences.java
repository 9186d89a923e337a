package com.raldaro.toad.prefs;

/**
 * The user's usage-data settings, kept across runs.
 */
public interface IUsageDataPreferences {

	/**
	 * The service test expects this to be true once the first start has queued its events.
	 */
	boolean isSystemProfileEventSent();

	void setSystemProfileEventSent(boolean sent);

	/**
	 * @return whether the user opted in to sending usage data; false until the user does
	 */
	boolean getOptedInStatus();

	void setOptedInStatus(boolean optedIn);

	boolean isUserIdRegenerated();

	void setUserIdRegenerated(boolean regenerated);
}
