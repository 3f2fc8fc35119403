package app.config;

import android.text.TextUtils;

import analytics3.LogHelper;

/**
 * Report server address; never null.
 */
class ReportUrlConfig implements ConfigItem {
    private String reportUrl = "https://reaper-server.example";

    @Override
    public void reset() {
        reportUrl = "https://reaper-server.example";
    }

    @Override
    public void update(String s, String s1) {
        try {
            if (!TextUtils.isEmpty(s1)) {
                reportUrl = s1;
            }
        } catch (Exception e) {
            LogHelper.error("ReportUrlConfig", "", e);
        }
    }

    @Override
    public boolean accepts(String s) {
        return "ReportUrl".equals(s);
    }

    public String getReportUrl() {
        return reportUrl;
    }
}
