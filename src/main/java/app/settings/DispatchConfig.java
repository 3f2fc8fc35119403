package app.settings;

import analytics3.DbConfig;
import analytics3.LogHelper;
import app.analytics.AnalyticsSdk;
import app.telemetry.NetworkState;

public final class DispatchConfig implements ConfigItem {

    public static final String TAG = "i";

    public static final int[] DEFAULT_3G4G = new int[]{1, 5};
    public static final int[] DEFAULT_2G = new int[]{1, 5};
    public static final int[] DEFAULT_WIFI = new int[]{1, 5};
    public static final boolean[] DEFAULT_WIFI_FLAGS = new boolean[]{true, true, true};
    public static final boolean[] DEFAULT_3G4G_FLAGS = new boolean[]{true, true, true};
    public static final boolean[] DEFAULT_2G_FLAGS = new boolean[]{true, true, true};


    public int[] priorities2G;
    public int[] priorities3G4G;
    public int[] prioritiesWifi;

    public boolean[] flags2G;
    public boolean[] flags3G4G;
    public boolean[] flagsWifi;


    public DispatchConfig() {
        reset();
    }

    @Override
    public void apply(String key, String value) {

        try {
            String[] parts = value.split("\u0001");
            int prio = Integer.parseInt(parts[0]);
            int num = Integer.parseInt(parts[1]);
            boolean enableFlag = num > 0;

            final int[] eventNumPerLevel = (AnalyticsSdk.getInstance().getEventNumsPerLevel());
            int max = eventNumPerLevel[prio];

            if (num > max / 2) {
                num = max / 2;
            }

            if (num < 0 || num >= max || prio < 0 || prio >= eventNumPerLevel.length) {
                LogHelper.warn(TAG, "Prioriy or Number is illegal");
                return;
            }

            storeValue(key, num, enableFlag, prio);

            LogHelper.debug(TAG, key + ":Prio:" + prio + " Num:" + num + " Flag:" + enableFlag);

        } catch (Exception e) {
            LogHelper.exception(TAG, e.getMessage() + ". Wrong Value: " + value, e);
        }
    }

    @Override
    public boolean matches(String key) {
        return key.equals("Dispatch2G") || key.equals("Dispatch3G4G") || key.equals("DispatchWifi");
    }


    public int getPriority(DbConfig.SessionState.Level level) {
        int networkState = NetworkState.getNetworkState();
        switch (networkState) {
            case 2: // wifi
                return this.prioritiesWifi[level.ordinal()];
            case 4: // 2G
                return priorities2G[level.ordinal()];
            case 3: // 3G/4G
            default:
                return this.priorities3G4G[level.ordinal()];
        }
    }

    public boolean isDispatchable(DbConfig.SessionState.Level level) {
        int networkState = NetworkState.getNetworkState();

        if (networkState == 2) {
            return flagsWifi[level.ordinal()];
        } else {// 非wifi
            //如果是漫游网络，则直接退出
            if (NetworkState.getNetworkFlag()) {
                LogHelper.debug(TAG, "Now is Roaming");
                return false;
            } else {
                switch (NetworkState.getNetworkState()) {
                    case 0:
                        LogHelper.debug(TAG, "Now is NOTCONCERN");
                        return true;
                    case 2: // wifi
                        return flagsWifi[level.ordinal()];
                    case 4: // 2G
                        return flags2G[level.ordinal()];
                    case 3: // 3G/4G
                        return flags3G4G[level.ordinal()];
                    default:
                        return false;
                }
            }
        }
    }


    @SuppressWarnings("BooleanParameter")
    public final void storeValue(String key, int num, boolean enableFlag, int index) {

        if (key.equals("Dispatch2G")) {
            this.priorities2G[index] = num;
            this.flags2G[index] = enableFlag;
        }
        if (key.equals("Dispatch3G4G")) {
            this.priorities3G4G[index] = num;
            this.flags3G4G[index] = enableFlag;
        }
        if (key.equals("DispatchWifi")) {
            this.prioritiesWifi[index] = num;
            this.flagsWifi[index] = enableFlag;
        }

    }


    @Override
    public void reset() {

        this.flags2G = DEFAULT_2G_FLAGS.clone();
        this.flags3G4G = DEFAULT_3G4G_FLAGS.clone();
        this.flagsWifi = DEFAULT_WIFI_FLAGS.clone();

        this.priorities2G = DEFAULT_2G.clone();
        this.priorities3G4G = DEFAULT_3G4G.clone();
        this.prioritiesWifi = DEFAULT_WIFI.clone();
    }

}
