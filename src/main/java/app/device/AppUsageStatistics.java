package app.device;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import java.util.Map;

import analytics2.EventParams;
import analytics3.LogHelper;

/**
 * Reports how long each app was in the foreground since the last report, as "__APPUSAGE__"
 * events of at most 20 "packageName -> milliseconds" extras (as AppInfoTask batches installed apps).
 */
public class AppUsageStatistics {
    private static final long WINDOW = 12L * 60 * 60 * 1000;

    private long since;

    public AppUsageStatistics() {
    }

    /**
     * The first report covers the last 12 hours, the tracking interval.
     */
    public void load() {
        since = System.currentTimeMillis() - WINDOW;
    }

    public void report(Context context) {
        long now = System.currentTimeMillis();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, UsageStats> stats = manager.queryAndAggregateUsageStats(since, now);
        EventParams params = new EventParams();
        for (UsageStats usage : stats.values()) {
            if (usage.getTotalTimeInForeground() <= 0) {
                continue;
            }
            params.putExtra(usage.getPackageName(), String.valueOf(usage.getTotalTimeInForeground()));
            if (params.getExtraParams().size() == 20) {
                track(params);
                params.clear();
            }
        }
        if (!params.getExtraParams().isEmpty()) {
            track(params);
        }
        LogHelper.debug("AppUsageStatistics", "usage of " + stats.size() + " app(s) since " + since);
        since = now;
    }

    private void track(EventParams params) {
        AnalyticsTracker.getInstance().trackEvent("__APPUSAGE__", "usage", String.valueOf(since), 0, params.copy());
    }
}
