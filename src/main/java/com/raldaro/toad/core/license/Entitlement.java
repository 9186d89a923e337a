/*
 * Holds a licence type and expiry date fixed at construction; it counts as in force only when its
 * type is not FREE and its date lies after now.
 */
package com.raldaro.toad.core.license;

import java.util.Date;

/**
 * An entitlement of a type until an expiry date.
 */
public class Entitlement implements IEntitlement {
	private final EntitlementType type;
	private final Date expiryDate;

	public Entitlement(EntitlementType type, Date expiryDate) {
		this.type = type;
		this.expiryDate = expiryDate;
	}

	public boolean isNotExpiredNotCorruptedNotFree() {
		// FREE short-circuits, so the null date of EntitlementService's FREE defaults is never
		// read; any other type needs a non-null date.
		return type != EntitlementType.FREE && expiryDate.after(new Date());
	}

	public EntitlementType getType() {
		return type;
	}
}
