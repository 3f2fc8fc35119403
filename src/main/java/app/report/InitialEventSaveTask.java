/*
 * Builds its own device-description event instead of taking one through setEvent. The inherited
 * run() calls getEvent, which gathers traffic totals and CPU, memory and storage details and wraps
 * them with the SDK's token, session id and session key in an event with category "__INITIAL__"
 * and action "initial". The context must be set before run, because getEvent uses it for traffic
 * stats and the package name.
 */
package app.report;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.db.Event;

import analytics2.EventParams;
import analytics3.DbConfig;
import app.analytics.AnalysisSdk;
import app.settings.ConfigStorage;
import app.telemetry.CpuInfo;
import app.telemetry.ReaperAppManager;
import stats.SessionTimes;

public class InitialEventSaveTask extends EventSaveTask {
    /**
     * Static, so it is created on the first getEvent call and then reused by every instance.
     */
    public static CpuInfo deviceInfo;
    public Context context;

    public InitialEventSaveTask() {
        // The default is unforced, so an invalid result from getEvent is not saved.
        this(false);
    }

    public InitialEventSaveTask(boolean bForce) {
        super(bForce);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override // app.report.EventSaveTask
    public Event getEvent() {
        long deviceTx;
        long deviceRx;
        SessionTimes deviceStats = ReaperAppManager.getInstance().collectTrafficStats(this.context);
        if (deviceStats != null) {
            // A missing stats object or a non-positive count becomes 0; a tx of -1 is recorded as
            // "0".
            deviceTx = deviceStats.getTx() > 0 ? deviceStats.getTx() : 0;
        } else {
            deviceTx = 0;
        }
        if (deviceStats != null) {
            deviceRx = deviceStats.getRx() > 0 ? deviceStats.getRx() : 0;
        } else {
            deviceRx = 0;
        }
        DbConfig.SessionState.Level level = ConfigStorage.getInstance().getEventLevel("__INITIAL__", "initial");
        // Any non-null configured level is replaced with LV0, for example LV1 becomes LV0; a null
        // level stays null.
        if (level != null && level.ordinal() != DbConfig.SessionState.Level.LV0.ordinal()) {
            level = DbConfig.SessionState.Level.LV0;
        }
        AnalysisSdk sdk = AnalysisSdk.getInstance();
        if (deviceInfo == null) {
            deviceInfo = new CpuInfo();
        }
        EventParams params = new EventParams();
        params.putExtra("", deviceInfo.getCpuModel());
        params.putExtra("cc", String.valueOf(deviceInfo.getCpuCores()));
        params.putExtra("", deviceInfo.getCpuMaxFrequency());
        params.putExtra("", deviceInfo.getCpuMinFrequency());
        params.putExtra("", deviceInfo.getTotalMemory());
        params.putExtra("", String.valueOf(deviceInfo.getRomTotal()));
        // Transmitted bytes are passed as the string value argument and received bytes as the
        // numeric argument after it.
        return new Event(this.context.getPackageName(), sdk.getApplicationToken(), "__INITIAL__", "initial", String.valueOf(deviceTx), deviceRx, sdk.getSessionId(), sdk.getSessionKey(), level, params);
    }
}
