/*
 * Filters a listing of another app's data folder, logging each candidate path and keeping only
 * files whose names begin with one of the database-name prefixes below.
 */
package app.task;

import analytics3.LogHelper;

import java.io.File;
import java.io.FileFilter;

/*
 * This filter is used to filte database file.
 */
class DispatchOtherAppDataFileFilter implements FileFilter {

    DispatchOtherAppDataFileFilter(OtherAppDataTask dispatcher) {}

    @Override
    public boolean accept(File file) {
        LogHelper.debug("DispatchOtherAppDataTask", "file under other app dir: " + file.getAbsolutePath());
        // Net effect: a name is accepted exactly when it starts with the general prefix tested
        // last or with the game prefix, and every other name is rejected.
        if (file.getName().startsWith("lenovo_reaper.db14") ||
                file.getName().startsWith("lenovo_game.db14")) {
            return true;
        } else if (file.getName().startsWith("lenovo_reaper.db3")) {
            return true;
        } else if (file.getName().startsWith("lenovo_reaper.db6")) {
            return true;
        } else if (file.getName().startsWith("lenovo_reaper.db11")) {
            return true;
        } else if (file.getName().startsWith("lenovo_reaper.db")) {
            return true;
        } else {
            return false;
        }
    }

}
