/*
 * Maps licence types to the names used for them in usage data.
 */
package com.raldaro.toad.event.specific.reactive.builder;

import com.raldaro.toad.core.license.EntitlementType;

public class LicenseEventBuilder {

	/**
	 * How a licence type is named in usage data.
	 */
	public enum ReactiveKeyType {
		FREE("Free"), COMMERCIAL("Commercial");

		private final String name;

		private ReactiveKeyType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public static ReactiveKeyType getReactiveType(EntitlementType type) {
			// Every type other than COMMERCIAL, null included, gives FREE, whose name is "Free".
			return type == EntitlementType.COMMERCIAL ? COMMERCIAL : FREE;
		}
	}
}
