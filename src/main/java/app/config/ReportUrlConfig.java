/*
 * Holds the ReportUrl config item, starting from and resetting to a built-in address.
 */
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
    public void update(String type, String value) {
        try {
            // Null or empty values are ignored, so the field keeps its last non-empty address; any
            // other text is stored without checks.
            if (!TextUtils.isEmpty(value)) {
                reportUrl = value;
            }
        } catch (Exception e) {
            LogHelper.error("ReportUrlConfig", "", e);
        }
    }

    @Override
    public boolean accepts(String name) {
        return "ReportUrl".equals(name);
    }

    public String getReportUrl() {
        return reportUrl;
    }
}
