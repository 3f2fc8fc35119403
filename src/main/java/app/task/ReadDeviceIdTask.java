/*
 * Loads an assigned device id from system settings and, when external-storage permission is held,
 * from a file on external storage. It stores whichever ids it found, then signals that loading is
 * done. When reading is disabled, it returns at once without signalling.
 */
package app.task;

import android.content.ContentResolver;
import android.provider.Settings;

import app.core.AppSettings;
import app.util.FileUtil;
import app.util.Logger;

import java.io.UnsupportedEncodingException;

public final class ReadDeviceIdTask implements Runnable {
	public void run(){
		if(!AppSettings.getInstance().isDeviceIdReadEnabled()) {
			return;
		}
		ContentResolver cr = AppSettings.getInstance().getContext().getContentResolver();
		String deviceIdFromSettings = null;
		deviceIdFromSettings = Settings.System.getString(cr, "ReaperAssignedDeviceId");
		Logger.d("ReadAssignedDeviceIdTask", "read device id from system settings: " + deviceIdFromSettings);

		String deviceIdFromSdcard = null;
		if(!AppSettings.getInstance().hasExternalStoragePermission()) {
			Logger.d("ReadAssignedDeviceIdTask", "have no external storage permission.");
		} else {
			 String dir = "/.LenovoReaper/did";
			 // The alternate-storage setting switches to a different directory name; both
			 // directories hold the id in a file named did.
			 if(AppSettings.getInstance().usesAlternateStorageDir()) {
				 dir = "/.ZUKReaper/did";
			 }
			 byte[] deviceIdBytes = FileUtil.readExternalFile(dir);
			 if(deviceIdBytes != null) {
				 try {
					// If decoding fails, the sd-card id stays null.
					deviceIdFromSdcard = new String(deviceIdBytes, "UTF-8");
					 Logger.d("ReadAssignedDeviceIdTask", "read device id from sd card: " + deviceIdFromSdcard);
				} catch (UnsupportedEncodingException e) {
				}
			 }
		}
		
		// The settings are updated only when at least one id was found, but onDeviceIdLoaded runs
		// either way.
		if(deviceIdFromSettings != null || deviceIdFromSdcard != null) {
			AppSettings.getInstance().setAssignedDeviceIds(deviceIdFromSettings, deviceIdFromSdcard);
		}
		AppSettings.getInstance().onDeviceIdLoaded();
	}
}
