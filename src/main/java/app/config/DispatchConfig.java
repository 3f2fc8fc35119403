package app.config;

import app.analytics.AnalyticsSdk;
import app.telemetry.NetworkState;
import analytics3.LogHelper;
import analytics3.DbConfig.SessionState.Level;

/**
 * 各优先级数据发送的最大条数
 */
final class DispatchConfig implements ConfigItem {
    private static final int[] defaultCounts3G4G = new int[] { 1, 5 };
    private static final int[] defaultCounts2G = new int[] { 1, 5 };
    private static final int[] defaultCountsWifi = new int[] { 1, 5 };

    private static final boolean[] defaultFlags2G = new boolean[] { true, true, true };
    private static final boolean[] defaultFlags3G4G = new boolean[] { true, true, true };
    private static final boolean[] defaultFlagsWifi = new boolean[] { true, true, true };

    private boolean[] flagsWifi;
    private boolean[] flags3G4G;
    private boolean[] flags2G;

    private int[] countsWifi;
    private int[] counts3G4G;
    private int[] counts2G;

    public DispatchConfig() {
        reset();
    }

    @Override
    public void reset(){
        // 复制默认值，避免 store() 修改默认数组
        flags2G = defaultFlags2G.clone();
        flags3G4G = defaultFlags3G4G.clone();
        flagsWifi = defaultFlagsWifi.clone();

        counts2G = defaultCounts2G.clone();
        counts3G4G = defaultCounts3G4G.clone();
        countsWifi = defaultCountsWifi.clone();
    }
    
    @Override
    public void update(String type, String value){
        try
        {
            String[] values = value.split("\u0001");

            int priority = Integer.parseInt(values[0]);
            int count = Integer.parseInt(values[1]);
            boolean flag = count > 0;

            int[] maxCounts = AnalyticsSdk.getInstance().getEventNumsPerLevel();
            int maxPrio = maxCounts[priority];
            if (count > maxPrio / 2) // 最大保存条数是最大检索条数的二倍
                count = maxPrio / 2;

            if (count >= 0 && count < maxPrio && priority >= 0 && priority < maxCounts.length)
            {
                store(type, count, flag, priority);

                LogHelper.debug("i", type + ":Prio:" + priority + " Num:" + count + " Flag:" + flag);
            }
            else
                LogHelper.warn("i", "Prioriy or Number is illegal");
        }
        catch (Exception e)
        {
            LogHelper.error("i", e.getMessage() + ". Wrong Value: " + value,e);
        }
    }

    private void store(String type, int count, boolean flag, int priority) {
        if(type.equals("Dispatch2G")) {
            counts2G[priority] = count;
            flags2G[priority] = flag;
        }

        if(type.equals("Dispatch3G4G")) {
            counts3G4G[priority] = count;
            flags3G4G[priority] = flag;
        }

        if(type.equals("DispatchWifi")) {
            countsWifi[priority] = count;
            flagsWifi[priority] = flag;
        }
    }

    public int countFor(Level priority) {
        int networkType = NetworkState.getNetworkState();

        int count;

        switch (networkType) {
            case 4: // 2G
                count = counts2G[priority.ordinal()];
                break;
            case 3: // 3G/4G
                count = counts3G4G[priority.ordinal()];
                break;
            case 2: // wifi
                count = countsWifi[priority.ordinal()];
                break;
            default:
                count = counts3G4G[priority.ordinal()];
                break;
        }
        return count;
    }

    @Override
    public boolean accepts(String name) {
        boolean flag = false;

        if (name.equals("Dispatch2G") || name.equals("Dispatch3G4G") || name.equals("DispatchWifi"))
            flag = true;

        return flag;
    }

    /**
     * 是否允许发送此优先级的数据
     * @param priority 当前优先级的数据
     * @return
     */
    public boolean allowsDispatch(Level priority) {
        int networkType;

        if(NetworkState.getNetworkState() == 2) {
            return flagsWifi[priority.ordinal()];
        } else{
            if(NetworkState.getNetworkFlag()) {
                LogHelper.debug("i", "Now is Roaming");

                return false;
            } else {
                networkType = NetworkState.getNetworkState();
            }
        }

        switch (networkType) {
            case 4: // 2G
                return flags2G[priority.ordinal()];
            case 3: // 3G/4G
                return flags3G4G[priority.ordinal()];
            case 2: // wifi
                return flagsWifi[priority.ordinal()];
            case 0:
                LogHelper.debug("i", "Now is NOTCONCERN");
                return true;
            default:
                return false;
        }
    }
}
