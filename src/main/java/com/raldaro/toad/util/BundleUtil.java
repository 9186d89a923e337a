package com.raldaro.toad.util;

import org.osgi.framework.Bundle;

public class BundleUtil {

	/**
	 * @return the bundle's version, or null when there is no bundle, as outside a running Eclipse
	 *         platform
	 */
	public static String getBundleVersion(Bundle bundle) {
		// Gives major.minor.micro, plus .qualifier when the version has one.
		return bundle == null ? null : bundle.getVersion().toString();
	}
}
