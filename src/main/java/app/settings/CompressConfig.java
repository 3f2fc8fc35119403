/*
 * Decides whether content of a given length should be compressed, using a separate length
 * threshold for each network state that NetworkState reports. The keys Compress2G, Compress3G4G
 * and CompressWifi set the thresholds through apply, and the constructor calls reset so the
 * defaults hold before any key arrives.
 */
package app.settings;

import analytics3.LogHelper;
import app.telemetry.NetworkState;

public final class CompressConfig implements ConfigItem {

    public static final String TAG = "f";
    public int compress2G;
    public int compress3G4G;
    public int compressWifi;

    public CompressConfig() {
        reset();
    }


    @Override
    public void apply(String key, String value) {
        try {
            int parsedValue = Integer.parseInt(value);
            if (key.equals("Compress2G")) {
                compress2G = parsedValue;
            } else if (key.equals("Compress3G4G")) {
                compress3G4G = parsedValue;
            } else {
                compressWifi = parsedValue;
            }
            // A non-numeric value throws before this line, so it is only logged and every
            // threshold keeps its old value.
            LogHelper.debug(TAG, key + ":" + parsedValue);
        } catch (Exception e) {
            LogHelper.exception(TAG, "Wrong Value: " + value, e);
        }
    }

    @Override
    public boolean matches(String key) {
        return "Compress2G".equals(key) || "Compress3G4G".equals(key) || "CompressWifi".equals(key);
    }


    public boolean shouldCompress(int contentLen) {
        int networkState = NetworkState.getNetworkState();
        switch (networkState) {
            case 2: // wifi
                // A threshold of zero or below turns compression off for that network; e.g. with
                // compressWifi 3, length 3 gives true and length 2 gives false.
                return compressWifi > 0 && contentLen >= compressWifi;
            case 3: // 3G/4G
                return compress3G4G > 0 && contentLen >= compress3G4G;
            case 4: // 2G
                return compress2G > 0 && contentLen >= compress2G;
            // Any state other than 2, 3 or 4 never compresses.
            default:
                return false;
        }
    }


    @Override
    public void reset() {
        compress2G = 2;
        compress3G4G = 2;
        compressWifi = 3;
    }


}
