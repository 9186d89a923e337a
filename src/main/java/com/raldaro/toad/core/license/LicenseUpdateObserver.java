package com.raldaro.toad.core.license;

/**
 * Told each time a platform's entitlement is replaced.
 */
public interface LicenseUpdateObserver {

	/**
	 * Called on the replacing thread, after getCurrentPackage already returns the new entitlement.
	 */
	void licenseUpdated();
}
