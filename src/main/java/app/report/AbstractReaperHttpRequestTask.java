/*
 * Base for network tasks run on executor threads: run() passes a chain of gates and, only if every
 * gate passes, calls onStart, sendRequest and onFinished in that order. Subclasses supply
 * sendRequest and may override isReady to add their own precondition. The static appContext is
 * shared by every instance and is read by the screen-state gate in run().
 */
package app.report;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import analytics3.AnalyticsLog;
import analytics3.LogHelper;
import app.analytics.AnalysisSdk;
import app.telemetry.NetworkState;
import app.telemetry.ScreenState;

public abstract class AbstractReaperHttpRequestTask implements Runnable {
    public static Context appContext;
    /**
     * Lets run() skip the permission check only; the transfer, network, readiness and screen gates
     * still apply to forced tasks.
     */
    public boolean force;

    public AbstractReaperHttpRequestTask(boolean force) {
        this.force = force;
    }

    public static void setAppContext(Context ctx) {
        appContext = ctx;
    }

    public AbstractReaperHttpRequestTask() {
        this.force = false;
    }

    public void onStart() {
    }

    public void onFinished() {
    }

    public boolean isReady() {
        return true;
    }

    public abstract void sendRequest();

    @Override // java.lang.Runnable
    public void run() {
        // Gates are tested in order and the first failing one logs and returns without sending
        // anything.
        if (this.force || AnalyticsTracker.getInstance().isPermitReportData()) {
            // The request proceeds only when isPremitTransferOnly returns true; false ends the
            // task here with a warning.
            if (!AnalyticsTracker.getInstance().isPremitTransferOnly()) {
                AnalyticsLog.logWarning("only close data traffic to network");
            } else if (!NetworkState.isConnected()) {
                LogHelper.info("AbstractReaperHttpRequestTask", "network is not ok.");
                AnalyticsLog.logWarning("network is offline");
            } else if (!isReady()) {
                LogHelper.info("AbstractReaperHttpRequestTask", "not ready.");
            } else if (!ScreenState.isScreenOn(appContext) && AnalysisSdk.getInstance().isScreenOffNoTraffic()) {
                AnalyticsLog.logWarning("network traffic when screen off is not permitted.");
            } else {
                // The hooks run on the calling thread in sequence; if sendRequest throws,
                // onFinished is not reached.
                onStart();
                sendRequest();
                onFinished();
            }
        } else {
            LogHelper.info("AbstractReaperHttpRequestTask", "traffic is not permitted.");
            AnalyticsLog.logWarning("network traffic is not permitted");
        }
    }
}
