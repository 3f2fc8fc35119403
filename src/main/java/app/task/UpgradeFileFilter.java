/*
 * Selects files whose names start with one of the old database prefixes that UpgradeDispatchTask
 * can upload, and logs every candidate it sees. Directories with matching names also pass; run
 * skips them later.
 */
package app.task;

import app.util.Logger;

import java.io.File;
import java.io.FileFilter;

/**
 * @FileName: app.task.UpgradeFileFilter.java
 * @Description: upgrade file filter
 */
class UpgradeFileFilter implements FileFilter {

	UpgradeFileFilter(UpgradeDispatchTask task) {
	}

	@Override
	public boolean accept(File pathname) {
		Logger.d("UpgradeDispatchTask", "file under other app dir: "
				+ pathname.getAbsolutePath());
		// These prefixes must match the branches in UpgradeDispatchTask.run, or accepted files
		// would never be uploaded or deleted.
		if (pathname.getName().startsWith("lenovo_reaper.db14")
				|| pathname.getName().startsWith("lenovo_game.db14")) {
			return true;
		} else if (pathname.getName().startsWith("lenovo_reaper.db3")) {
			return true;
		} else if (pathname.getName().startsWith("lenovo_reaper.db6")) {
			return true;
		} else if (pathname.getName().startsWith("lenovo_reaper.db11")) {
			return true;
		}

		return false;
	}

}
