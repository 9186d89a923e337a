package com.raldaro.toad.core.license;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the entitlement of each platform; with no licence installed each holds a FREE one.
 */
public class EntitlementService {
	private static final EntitlementService INSTANCE = new EntitlementService();

	private final Map<EntitlementPlatform, IEntitlement> currentPackage = new EnumMap<EntitlementPlatform, IEntitlement>(EntitlementPlatform.class);
	/**
	 * Copy-on-write, so notifying needs no lock and an observer may register while others are
	 * being told.
	 */
	private final List<LicenseUpdateObserver> observers = new CopyOnWriteArrayList<LicenseUpdateObserver>();

	private EntitlementService() {
		for (EntitlementPlatform platform : EntitlementPlatform.values()) {
			// A null expiry is allowed only because the type is FREE.
			currentPackage.put(platform, new Entitlement(EntitlementType.FREE, null));
		}
	}

	public static EntitlementService getInstance() {
		return INSTANCE;
	}

	public synchronized Map<EntitlementPlatform, IEntitlement> getCurrentPackage() {
		// A copy, so callers can iterate it without the lock and can't change the held map.
		return new EnumMap<EntitlementPlatform, IEntitlement>(currentPackage);
	}

	/**
	 * @return whether any platform holds a commercial licence in force
	 */
	public boolean isValidCommercial() {
		// Reads one snapshot, so an entitlement replaced during the loop is not seen.
		for (IEntitlement entitlement : getCurrentPackage().values()) {
			if (entitlement.isNotExpiredNotCorruptedNotFree() && entitlement.getType() == EntitlementType.COMMERCIAL) {
				return true;
			}
		}
		return false;
	}

	public void addUpdateLicenseObserver(LicenseUpdateObserver observer) {
		observers.add(observer);
	}

	/**
	 * Replaces a platform's entitlement, as the application's licence handling does, then tells
	 * every observer.
	 */
	public void updateEntitlement(EntitlementPlatform platform, IEntitlement entitlement) {
		synchronized (this) {
			currentPackage.put(platform, entitlement);
		}
		// Runs after the lock is released, on the caller's thread. An observer that throws stops
		// the later observers from being told.
		for (LicenseUpdateObserver observer : observers) {
			observer.licenseUpdated();
		}
	}
}
