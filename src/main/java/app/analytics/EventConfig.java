package app.analytics;

import android.content.Context;

/**
 * Whether every event is stored at the highest level (LV0). Nothing here turns it on, so it stays
 * off.
 */
public class EventConfig {
    private boolean enabled;

    public void init(Context context) {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
