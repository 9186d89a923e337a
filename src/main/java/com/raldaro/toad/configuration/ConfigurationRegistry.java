package com.raldaro.toad.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The application's settings, read from configuration.properties beside this class.
 */
public class ConfigurationRegistry {
	/**
	 * Loaded once when the class initialises; an IOException there surfaces as
	 * ExceptionInInitializerError, and every later use of the class fails with
	 * NoClassDefFoundError.
	 */
	private static final Properties SETTINGS = load();

	private static Properties load() {
		Properties settings = new Properties();
		// The name is relative to this class's package. A missing file gives a null stream, which
		// load rejects with a NullPointerException.
		try (InputStream input = ConfigurationRegistry.class.getResourceAsStream("configuration.properties")) {
			settings.load(input);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return settings;
	}

	public static String getApplicationVersion() {
		// Null when the key is absent.
		return SETTINGS.getProperty("application.version");
	}

	/**
	 * @return the product GUID that the telemetry client is created with
	 */
	public static String getProductId() {
		return SETTINGS.getProperty("reactive.product.id");
	}

	/**
	 * @return the sub-product GUID that the telemetry client is created with
	 */
	public static String getSubProductId() {
		return SETTINGS.getProperty("reactive.subproduct.id");
	}
}
