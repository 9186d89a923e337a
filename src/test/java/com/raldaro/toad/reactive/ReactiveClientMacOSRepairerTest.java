/*
 * Checks that, with os.name set to a macOS value, the repairer moves the old telemetry folder into
 * the client's data folder and erases the user id only while the regenerated flag is unset, and
 * that on Linux an existing id file is kept. It runs in its own user.home so the client folder and
 * preference flags start empty.
 */
package com.raldaro.toad.reactive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raldaro.reactive.impl.ReactiveClient;
import com.raldaro.toad.prefs.IUsageDataPreferences;
import com.raldaro.toad.prefs.UsageDataPreferences;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

class ReactiveClientMacOSRepairerTest {
	static {
		// Must run before ReactiveClient loads, since its paths are fixed from user.home on first
		// use, as is the preference store.
		Transmitted.useNewHome("macos");
	}

	@Test
	void onMacOsMovesTheOldFolderAndErasesTheUserIdOnceElsewhereOnlySetsTheFlag() throws Exception {
		ReactiveClientMacOSRepairer repairer = new ReactiveClientMacOSRepairer();
		IUsageDataPreferences preferences = UsageDataPreferences.getInstance();
		File userId = ReactiveClient.PATH_APPDATA_DATA.resolve("userid.dat").toFile();
		// The old folder's location is a private static field, read by reflection.
		Field oldDirectory = ReactiveClientMacOSRepairer.class.getDeclaredField("OLD_REACTIVE_DIRECTORY");
		oldDirectory.setAccessible(true);
		File old = (File) oldDirectory.get(null);
		FileUtils.writeStringToFile(new File(old, "Data/userid.dat"), "old-user", "UTF-8");
		// The repairer learns the OS from os.name, set here for this whole JVM.
		System.setProperty("os.name", "Mac OS X");

		repairer.moveOldDirectoryToNewDirectory();
		assertFalse(old.exists());
		// The id keeps its content, so the old Data/userid.dat ends up as
		// PATH_APPDATA_DATA/userid.dat.
		assertEquals("old-user", FileUtils.readFileToString(userId, "UTF-8"));

		repairer.eraseInvalidUserId();
		assertFalse(userId.exists());
		assertTrue(preferences.isUserIdRegenerated());
		FileUtils.writeStringToFile(userId, "new-user", "UTF-8");
		// With the flag now set, a second erase leaves a newly written id in place.
		repairer.eraseInvalidUserId();
		assertTrue(userId.exists());

		userId.delete();
		preferences.setUserIdRegenerated(false);
		// With no id file and the flag cleared, erase still sets the flag.
		repairer.eraseInvalidUserId();
		assertTrue(preferences.isUserIdRegenerated());

		// On Linux the id file written here is left in place.
		System.setProperty("os.name", "Linux");
		FileUtils.writeStringToFile(userId, "new-user", "UTF-8");
		repairer.eraseInvalidUserId();
		assertTrue(userId.exists());
		assertTrue(preferences.isUserIdRegenerated());
	}
}
