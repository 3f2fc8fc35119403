/*
 * TabActivity base class that reports lifecycle to analytics. If no activity is current when one
 * is created, that activity initializes AnalyticsTracker and becomes the current one. Each
 * instance registers with ReaperAppManager on create and unregisters on destroy, and clears the
 * current activity if it held it. Pause and resume are tracked as a page named after the subclass.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.TabActivity;
import android.os.Bundle;

import app.telemetry.ReaperAppManager;

public class ReaperTabActivity extends TabActivity {
    private AnalyticsTracker tracker = AnalyticsTracker.getInstance();
    private ReaperAppManager sessionTracker = ReaperAppManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first activity, created while none is current, triggers initialization, so
        // later activities skip it.
        if (sessionTracker.getCurrentActivity() == null) {
            tracker.initialize(this);
            sessionTracker.setCurrentActivity(this);
        }
        sessionTracker.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sessionTracker.removeActivity(this);
        // The current activity is cleared only when it is this instance, so destroying another
        // activity leaves it in place.
        if (equals(sessionTracker.getCurrentActivity())) {
            sessionTracker.setCurrentActivity(null);
        }
    }

    @Override
    protected void onPause() {
        tracker.trackPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.trackResume(this);
    }
}
