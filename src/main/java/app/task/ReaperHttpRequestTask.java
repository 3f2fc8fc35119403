/*
 * Base for network tasks run as Runnables. run checks, in order, the report-data permission, the
 * transfer flag, connectivity, the subclass's isReady and the screen-off rule, and it calls
 * sendRequest only when every check passes. Subclasses supply sendRequest and may override
 * isReady. The app context is static and shared by all instances.
 */
package app.task;

import android.content.Context;

import analytics3.LogHelper;
import app.telemetry.NetworkState;
import app.analytics.AnalyticsSdk;
import app.telemetry.ScreenState;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public abstract class ReaperHttpRequestTask implements Runnable {

    private boolean ignoreTrafficPermission;

    /**
     * Must be set through setAppContext before any run reaches the screen-state check.
     */
    private static Context appContext;

    public ReaperHttpRequestTask() {
        this.ignoreTrafficPermission = false;
    }

    /**
     * true skips only the first check, the report-data permission; the later checks still run.
     */
    public ReaperHttpRequestTask(boolean ignoreTrafficPermission) {
        this.ignoreTrafficPermission = ignoreTrafficPermission;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    protected abstract void sendRequest();

    protected boolean isReady() {
        return true;
    }

    @Override
    public void run() {
        if (!this.ignoreTrafficPermission && !AnalyticsTracker.getInstance().isPermitReportData()) {
            LogHelper.debug("AbstractReaperHttpRequestTask", "traffic is not permitted.");
            LogHelper.log("network traffic is not permitted");
            return;
        }
        // When isPremitTransferOnly returns false, the task stops here even if the permission
        // check was skipped.
        if (!AnalyticsTracker.getInstance().isPremitTransferOnly()) {
            LogHelper.log("only close data traffic to network");
            return;
        }

        if (!NetworkState.isConnected()) {
            LogHelper.debug("AbstractReaperHttpRequestTask", "network is not ok.");
            LogHelper.log("network is offline");
            return;
        }
        // Because the network checks come first, subclass readiness checks are not consulted while
        // the device is offline.
        if (!isReady()) {
            LogHelper.debug("AbstractReaperHttpRequestTask", "not ready.");
            return;
        }

        // while the screen is off, requests are skipped if the settings block such traffic
        if (!ScreenState.isScreenOn(appContext) && AnalyticsSdk.getInstance().isScreenOffNoTraffic()) {
            LogHelper.log("network traffic when screen off is not permitted.");
            return;
        }

        this.sendRequest();
    }
}
