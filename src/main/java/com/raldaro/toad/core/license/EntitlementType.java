/*
 * Licence types; a FREE entitlement never counts as in force.
 */
package com.raldaro.toad.core.license;

public enum EntitlementType {
	FREE, COMMERCIAL
}
