/*
 * Decides whether a batch of records may be compressed, using a minimum record count per network
 * kind: update sets one of three thresholds and allowsCompression compares a count with the
 * threshold for the network that NetworkState reports.
 */
package app.config;

import app.telemetry.NetworkState;
import analytics3.LogHelper;

/**
 * 压缩数据允许的最少条数
 */
final class CompressConfig implements ConfigItem {
    private int compressWifi;
    private int compress3G4G;
    private int compress2G;

    /**
     * The fields have no initialisers, so the constructor calls reset to fill in the defaults.
     */
    public CompressConfig() {
        reset();
    }

    @Override
    public void reset() {
        compress2G = 2;
        compress3G4G = 2;
        compressWifi = 3;
    }

    @Override
    public void update(String type, String value){
        try
        {
            // The value is parsed before any field is touched, so a bad number leaves all three
            // thresholds unchanged.
            int minCount = Integer.parseInt(value);

            // Any type other than the two named ones lands on the Wi-Fi threshold; accepts admits
            // only "CompressWifi" besides them.
            if (type.equals("Compress2G"))// 如果是2G时
                compress2G = minCount;
            else if (type.equals("Compress3G4G"))// 如果是3G或者4G时
                compress3G4G = minCount;
            else
                // 如果是wifi时
                compressWifi = minCount;

            LogHelper.debug("f", type + ":" + minCount);
        }
        catch (Exception e)
        {
            LogHelper.error("f", "Wrong Value: " + value,e);
        }
    }

    @Override
    public boolean accepts(String name) {
        if ("Compress2G".equals(name) || "Compress3G4G".equals(name) || "CompressWifi".equals(name))
            return true;
        else
            return false;
    }

    /**
     * 是否允许压缩数据
     * @param count 压缩数据最小条数
     * @return
     */
    public boolean allowsCompression(int count) {
        int networkType = NetworkState.getNetworkState();

        boolean flag = false;

        // Codes 4, 3 and 2 select 2G, 3G/4G and Wi-Fi, and any other code returns false; a
        // threshold of zero or less disables compression, and with the Wi-Fi default of 3 a count
        // of 3 passes while 2 does not.
        switch (networkType) {
            case 4: // 2G
                if (compress2G > 0 && count >= compress2G)
                    flag = true;
                break;
            case 3: // 3G/4G
                if (compress3G4G > 0 && count >= compress3G4G)
                    flag = true;
                break;
            case 2: // wifi
                if (compressWifi > 0 && count >= compressWifi)
                    flag = true;
                break;
        }
        return flag;
    }
}
