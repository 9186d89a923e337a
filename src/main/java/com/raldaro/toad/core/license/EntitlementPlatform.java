package com.raldaro.toad.core.license;

/**
 * Database platforms that are licensed one by one.
 */
public enum EntitlementPlatform {
	/**
	 * The service gives each value its own FREE entitlement when it is created.
	 */
	MYSQL, POSTGRESQL
}
