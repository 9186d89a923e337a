package com.raldaro.toad.reactive;

import com.raldaro.reactive.impl.ReactiveClient;
import com.raldaro.reactive.impl.utils.SystemUtils;
import com.raldaro.toad.prefs.IUsageDataPreferences;
import com.raldaro.toad.prefs.UsageDataPreferences;
import com.raldaro.toad.util.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * Moves reactive telemetry data from the old per-user folder to the client's data folder on macOS,
 * and clears a stored user id once.
 */
public class ReactiveClientMacOSRepairer {
	
	private static final String USER_HOME = System.getProperty("user.home");
	private static final File OLD_REACTIVE_DIRECTORY = new File(USER_HOME + "/.AppData/Roaming/Quest Software/Reactive.Telemetry/");
	private static final File NEW_REACTIVE_DIRECTORY = ReactiveClient.PATH_APPDATA.toFile();
	private static final Path USER_ID_PATH = Paths.get(ReactiveClient.PATH_APPDATA_DATA.toString(), "userid.dat");
	
	/**
	 * Relocates the old reactive directory to the new location on MacOS, if they have not already been moved
	 */
	public void moveOldDirectoryToNewDirectory() {
		// Runs only when the old folder exists and the new one does not, so an existing new folder
		// is never overwritten and repeat calls do nothing.
		if (SystemUtils.isMacOs() && OLD_REACTIVE_DIRECTORY.exists() && !NEW_REACTIVE_DIRECTORY.exists()) {
			moveAllFiles();
		}
	}

	private void moveAllFiles() {
		try {
			// Copies before deleting, so a failed copy leaves the old folder in place; a failed
			// delete after a good copy leaves both folders, and the next call skips because the
			// new one exists.
			FileUtils.copyDirectory(OLD_REACTIVE_DIRECTORY, NEW_REACTIVE_DIRECTORY);
			FileUtils.deleteDirectory(OLD_REACTIVE_DIRECTORY);	
		} catch(IOException e) {
			Logger.getLogger(getClass()).error(e);
		}
	}
	
	/**
	 * Deletes the stored user id on MacOS once; UsageDataPreferences.isUserIdRegenerated() 
	 * records whether this has already been done.
	 */
	public void eraseInvalidUserId() {
		IUsageDataPreferences preferences = UsageDataPreferences.getInstance();
		
		// The flag is set on non-macOS systems too, so the check runs once per preferences store
		// on any platform.
		if(!preferences.isUserIdRegenerated()) {
			if(SystemUtils.isMacOs()) {
				try {
					// A missing id file leaves nothing to erase, so it counts as done.
					Files.deleteIfExists(USER_ID_PATH);
				} catch(Exception e) {
					Logger.getLogger(getClass()).error(e);
					// Returning before the flag is set means the delete is attempted again on a
					// later call.
					return; // Try again later
				}
			}
			
			preferences.setUserIdRegenerated(true);
		}		
	}
}
