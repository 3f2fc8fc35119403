/*
 * Reports whether the screen is on by asking the system PowerManager on each call, with no
 * caching.
 */
package app.telemetry;

import android.content.Context;
import android.os.PowerManager;

public final class ScreenState {

    public static boolean isScreenOn (Context ctx) {
        PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

}
