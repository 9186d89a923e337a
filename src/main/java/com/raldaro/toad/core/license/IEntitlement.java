package com.raldaro.toad.core.license;

/**
 * The licence held for one platform.
 */
public interface IEntitlement {

	/**
	 * @return whether this is a paid licence that is in force
	 */
	boolean isNotExpiredNotCorruptedNotFree();

	/**
	 * Compared with COMMERCIAL together with the in-force check in
	 * EntitlementService.isValidCommercial.
	 */
	EntitlementType getType();
}
