/*
 * Reports app usage statistics against the Tracker's context. The statistics object is stored on
 * the Tracker, so later runs reuse it without loading it again.
 */
package com.lenovo.lps.reaper.sdk;

import app.device.AppUsageStatistics;

class UploadTask implements Runnable {
    final Tracker core;

    UploadTask(Tracker core) {
        this.core = core;
    }

    @Override
    public void run() {
        // Create the usage statistics lazily on first run.
        if(core.usageStatistics==null) {
            core.usageStatistics = new AppUsageStatistics();
            core.usageStatistics.load();
        }
        core.usageStatistics.report(core.context);
    }
}
