/*
 * Keeps one flag for the "AnalysisSend" key, off at start and after reset, that turns on only when
 * an applied value reads as true.
 */
package app.settings;

import analytics3.LogHelper;

public class AnalysisSendConfig implements ConfigItem{
    public boolean enabled = false;

    @Override
    public void apply(String key, String value) {
        try {
            // Any value other than "true", in any case, turns the flag off.
            enabled = Boolean.parseBoolean(value);
        } catch (Exception e) {
            LogHelper.exception("AnalysisStatusConfig", "", e);
        }
    }

    @Override
    public boolean matches(String key) {
        return "AnalysisSend".equals(key);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void reset() {
        this.enabled = false;
    }
}
