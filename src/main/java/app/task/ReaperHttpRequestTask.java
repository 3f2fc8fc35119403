package app.task;

import android.content.Context;

import app.common.Logger;
import app.device.NetworkInfoHelper;
import app.settings.AppSettings;
import app.system.PriorityUtil;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public abstract class ReaperHttpRequestTask implements Runnable {

    private boolean ignoreTrafficPermission;

    private static Context appContext;

    public ReaperHttpRequestTask() {
        this.ignoreTrafficPermission = false;
    }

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
            Logger.debug("AbstractReaperHttpRequestTask", "traffic is not permitted.");
            Logger.log("network traffic is not permitted");
            return;
        }
        if (!AnalyticsTracker.getInstance().isPremitTransferOnly()) {
            Logger.log("only close data traffic to network");
            return;
        }

        if (!NetworkInfoHelper.isNetworkAvailable()) {
            Logger.debug("AbstractReaperHttpRequestTask", "network is not ok.");
            Logger.log("network is offline");
            return;
        }
        if (!isReady()) {
            Logger.debug("AbstractReaperHttpRequestTask", "not ready.");
            return;
        }

        // while the screen is off, requests are skipped if the settings block such traffic
        if (!PriorityUtil.isScreenOn(appContext) && AppSettings.getInstance().isScreenOffTrafficBlocked()) {
            Logger.log("network traffic when screen off is not permitted.");
            return;
        }

        this.sendRequest();
    }
}
