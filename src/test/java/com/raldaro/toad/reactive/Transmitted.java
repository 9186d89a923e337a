package com.raldaro.toad.reactive;

import com.raldaro.reactive.impl.ReactiveClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Reads the events that the client stand-in transmitted, one line each.
 */
final class Transmitted {

	/**
	 * Points user.home, and with it the preference store and the client's data folder, at a new
	 * folder under target/, before either is first used in the test's JVM.
	 */
	static void useNewHome(String name) {
		// Made absolute so the path stays valid whatever directory later code resolves it against,
		// e.g. target/home-service.
		File home = new File("target/home-" + name).getAbsoluteFile();
		// Removes the previous run's files, so line counts start at zero.
		FileUtils.deleteQuietly(home);
		System.setProperty("user.home", home.getPath());
	}

	static List<String> lines() throws Exception {
		// Throws NoSuchFileException until the first event is transmitted.
		return Files.readAllLines(ReactiveClient.TRANSMITTED);
	}

	/**
	 * Waits for a line after the first {@code from} lines that holds all the parts.
	 */
	static String await(int from, String... parts) throws Exception {
		// 100 tries of 50 ms each, so about 5 seconds in all.
		for (int tries = 0; tries < 100; tries++) {
			List<String> lines = lines();
			// min lets from exceed the current line count while waiting.
			for (String line : lines.subList(Math.min(from, lines.size()), lines.size())) {
				if (holdsAll(line, parts)) {
					return line;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Not transmitted: " + Arrays.toString(parts));
	}

	private static boolean holdsAll(String line, String... parts) {
		for (String part : parts) {
			// A plain substring test, so kind=Feature also matches FeatureEnter and FeatureExit
			// lines.
			if (!line.contains(part)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the kinds of the lines after the first {@code from} lines
	 */
	static List<String> kinds(int from) throws Exception {
		List<String> kinds = new ArrayList<String>();
		List<String> lines = lines();
		// Unlike await, a from beyond the line count throws IndexOutOfBoundsException.
		for (String line : lines.subList(from, lines.size())) {
			kinds.add(field(line, "kind"));
		}
		return kinds;
	}

	static String field(String line, String name) {
		for (String field : line.split("\t")) {
			// Appending = keeps value from matching values=. For example, field("id=1\tkind=X",
			// "kind") gives X, and an absent field gives null.
			if (field.startsWith(name + "=")) {
				return field.substring(name.length() + 1);
			}
		}
		return null;
	}
}
